/*
 * Adds three involved-user views on top of the ones the parent user view holder binding sets,
 * binding them after the super call has run. No unbind is declared here, so unbinding relies on
 * the inherited method.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import com.weltatix.jike.business.user.ui.UserViewHolder_ViewBinding;
import com.weltatix.jike.view.widget.GradualLinearLayout;

import io.belvinor.jellow.R;

public final class SimpleInvolvedUserViewHolder_ViewBinding extends UserViewHolder_ViewBinding {
    private SimpleInvolvedUserViewHolder target;

    public SimpleInvolvedUserViewHolder_ViewBinding(SimpleInvolvedUserViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.tvAchievement = Utils.findRequiredViewAsType(source, R.id.tv_achievement, "field 'tvAchievement'", TextView.class);
        // btnInvolvedFollow must be an InvolvedUserFollowView. The contributor and guard holders
        // require the same id and type.
        target.btnInvolvedFollow = Utils.findRequiredViewAsType(source, R.id.btn_involved_follow, "field 'btnInvolvedFollow'", InvolvedUserFollowView.class);
        target.layInvolvedUser = Utils.findRequiredViewAsType(source, R.id.lay_involved_user, "field 'layInvolvedUser'", GradualLinearLayout.class);
    }

}
