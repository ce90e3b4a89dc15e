/*
 * Fills the POI header (name, address and rounded picture) and lets a tap on the picture open the
 * place in an external map app. The flow runs from bind to a tap, then to a confirm dialog, then
 * to choosing between the two map packages and building a view URI for one of them. The map choice
 * is remembered under the store key prefer_baidu_map_app_index.
 */
package com.weltatix.jike.business.lbs.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.PageTrack;
import com.weltatix.jike.core.toast.Toaster;
import com.weltatix.jike.core.util.SystemUtil;
import com.weltatix.jike.data.server.meta.Poi;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.widget.transform.RoundedCornerTransform;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.jellow.R;

import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;

public class PoiAroundHeaderPresenter {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.lay_pic)
    View layPic;
    @BindView(R.id.iv_pic)
    ImageView ivPic;

    /**
     * The four fields are bound here, so bind must not run before construction has finished.
     */
    public PoiAroundHeaderPresenter(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * Each call re-populates every view from poi, so the same presenter can show another place.
     */
    public void bind(Poi poi) {
        tvName.setText(poi.name);

        // An empty or null address hides the row instead of leaving a blank line.
        boolean hasAddress = !TextUtils.isEmpty(poi.formattedAddress);
        tvAddress.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        if (hasAddress) {
            tvAddress.setText(poi.formattedAddress);
        }

        // The picture is cropped with a 10 dp rounded-corner transform, and the placeholder colour
        // shows while it loads.
        RgGlideRequests.with(ivPic)
                .load(poi.pictureUrl)
                .transform(new RoundedCornerTransform(ivPic.getContext(), DimensionKt.dip(ivPic, 10)))
                .placeholder(R.color.image_placeholder)
                .into(ivPic);

        // Each click on the picture area asks for confirmation before any map app is launched.
        RxView.clicks(layPic)
                .subscribe(o -> openMapPrompt(poi, o));

    }

    private void openMapPrompt(Poi poi, Object o) {
        DialogUtil.showConfirmDialog(layPic.getContext(),
                "在地图中打开？",
                "打开",
                dialog -> openMapApp(poi));
    }

    /**
     * Returns Unit.INSTANCE because the dialog callback expects a Kotlin function result.
     */
    private Unit openMapApp(Poi poi) {
        launchMapChooser(ivPic.getContext(), poi);
        return Unit.INSTANCE;
    }

    private void launchMapChooser(Context context, Poi poi) {
        boolean amapInstalled = SystemUtil.isPackageInstalled("com.autonavi.minimap");
        boolean baiduMapInstalled = SystemUtil.isPackageInstalled("com.baidu.BaiduMap");
        // With both packages installed, the stored index decides the app. The default -1 means no
        // choice has been saved, so a list dialog is shown.
        if (amapInstalled && baiduMapInstalled) {
            //高德和百度地图都有，如果用户选择过偏好则直接打开，否则弹窗让用户选择
            int index = ServiceHub.getStoreService().getOrDefault("prefer_baidu_map_app_index", -1);
            if (index == -1) {
                DialogUtil.showListDialog(context, R.array.select_map_app, null,
                        (di, i) -> onMapAppSelected(context, poi, di, i));
            } else {
                // Index 0 opens through the baidumap scheme, and any other saved index opens
                // through the androidamap scheme.
                openMapUri(context, poi, index == 0);
            }
        } else if (baiduMapInstalled) {
            openMapUri(context, poi, true);
        } else if (amapInstalled) {
            openMapUri(context, poi, false);
        } else {
            // With neither package installed, only a toast appears. Tracking below still runs in
            // this case.
            Toaster.showText("未发现可用的地图应用");
        }

        // track poi view
        PageTrack pageTrack = PageTrack.of("view_poi", ServiceHub.getStatService().getViewName(ivPic))
                .addParam(new Pair<>("poi_name", poi.name))
                .addParam(new Pair<>("poi_address", poi.formattedAddress));
        // The view_poi event is sent on every launchMapChooser call, whether a map opened, a
        // dialog appeared or the toast was shown.
        ServiceHub.getStatService().track(pageTrack);
    }

    /**
     * Opens the chosen app at once and saves the index, so later taps skip the list dialog.
     */
    private Unit onMapAppSelected(Context context, Poi poi, DialogInterface di, Integer i) {
        openMapUri(context, poi, i == 0);
        ServiceHub.getStoreService().put("prefer_baidu_map_app_index", i);
        return Unit.INSTANCE;
    }

    /**
     * Both URIs take location[1] as the latitude and location[0] as the longitude, so location
     * must hold at least two values in that order.
     */
    private void openMapUri(Context context, Poi poi, boolean openBaidu) {
        String uri = null;
        if (openBaidu) {
            // The baidumap URI gives gcj02 as the coordinate type and sends the package name as
            // the source.
            uri = String.format(Locale.CHINA, "baidumap://map/marker?coord_type=gcj02&src=%s|%s&location=%s,%s&title=%s",
                    "jike",
                    ServiceHub.getApplication().getPackageName(),
                    poi.location[1],
                    poi.location[0],
                    poi.name);
        } else {
            uri = String.format(Locale.CHINA, "androidamap://viewMap?sourceApplication=%s&poiname=%s&lat=%s&lon=%s&dev=0",
                    ServiceHub.getApplication().getPackageName(),
                    poi.name,
                    poi.location[1],
                    poi.location[0]);
        }
        // Navigator.startIntent hands off an ACTION_VIEW intent, so the installed app registered
        // for that scheme handles it.
        Navigator.startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
