/*
 * Exposes resource ids from io.belvinor.jellow.R under another package, grouped into nested holder
 * classes for view ids, attribute arrays, layouts and an animation. Every field is initialised
 * straight from the matching R field, so each holds the same value as its source and nothing is
 * computed. All classes have private constructors and only static members, so nothing here is
 * instantiated or carries state.
 */
package com.weltatix.jike;

import io.belvinor.jellow.R;

/**
 * Holders that name the app's resources for code outside the R package; each field points at
 * {@link io.belvinor.jellow.R}.
 */
public final class AppResources {

    /**
     * Private constructor: the outer class only groups the nested holders, and every holder below
     * follows the same no-instance pattern.
     */
    private AppResources() {
    }

    /**
     * Several of these view ids (ivAvatar, ivIcon, tvLabel, tvSubtitle, tvTag and tvTitle) also
     * appear in the id holder below. Both copies read the same R.id field, so they are equal.
     */
    public static final class ViewIds {

        private ViewIds() {
        }

        /**
         * Each field copies the R.id entry of the same name, so
         * findViewById(ViewIds.btnCleanPatch) finds the same view as
         * findViewById(R.id.btnCleanPatch).
         */
        public static final int btnCleanPatch = R.id.btnCleanPatch;
        public static final int btnClockTick = R.id.btnClockTick;
        public static final int btnContextClick = R.id.btnContextClick;
        public static final int btnCoordinate = R.id.btnCoordinate;
        public static final int btnCrash = R.id.btnCrash;
        public static final int btnDebugChat = R.id.btnDebugChat;
        public static final int btnDebugDesignDialog = R.id.btnDebugDesignDialog;
        public static final int btnDebugExploreDate = R.id.btnDebugExploreDate;
        public static final int btnDebugHaptic = R.id.btnDebugHaptic;
        public static final int btnDebugSpan = R.id.btnDebugSpan;
        public static final int btnDebugVideo = R.id.btnDebugVideo;
        public static final int btnDebugWmp = R.id.btnDebugWmp;
        public static final int btnDebugZxing = R.id.btnDebugZxing;
        public static final int btnErrorNetworkNotification = R.id.btnErrorNetworkNotification;
        public static final int btnHybrid = R.id.btnHybrid;
        public static final int btnInstall = R.id.btnInstall;
        public static final int btnKeyboardPress = R.id.btnKeyboardPress;
        public static final int btnKeyboardRelease = R.id.btnKeyboardRelease;
        public static final int btnKeyboardTap = R.id.btnKeyboardTap;
        public static final int btnLoadPatch = R.id.btnLoadPatch;
        public static final int btnLongPress = R.id.btnLongPress;
        public static final int btnNotification = R.id.btnNotification;
        public static final int btnOpenWeb = R.id.btnOpenWeb;
        public static final int btnOpenYellowPage = R.id.btnOpenYellowPage;
        public static final int btnPicture = R.id.btnPicture;
        public static final int btnPreLogin = R.id.btnPreLogin;
        public static final int btnRecommendAbTest = R.id.btnRecommendAbTest;
        public static final int btnTestVibrate = R.id.btnTestVibrate;
        public static final int btnTextHandleMove = R.id.btnTextHandleMove;
        public static final int btnTopicAction = R.id.btnTopicAction;
        public static final int btnUserInfo = R.id.btnUserInfo;
        public static final int btnVirtualKey = R.id.btnVirtualKey;
        public static final int btnVirtualKeyRelease = R.id.btnVirtualKeyRelease;
        public static final int cbOnlyOfficial = R.id.cbOnlyOfficial;
        public static final int chatGroup = R.id.chatGroup;
        public static final int colorPickerBar = R.id.colorPickerBar;
        public static final int debugCameraUse = R.id.debugCameraUse;
        public static final int debugSetting = R.id.debugSetting;
        public static final int etInput = R.id.etInput;
        public static final int etMarket = R.id.etMarket;
        public static final int etVibrateDuration = R.id.etVibrateDuration;
        public static final int etWeb = R.id.etWeb;
        public static final int floatingFollowReminder = R.id.floatingFollowReminder;
        public static final int floatingUserInfo = R.id.floatingUserInfo;
        public static final int green = R.id.green;
        public static final int groupStoryEdit = R.id.groupStoryEdit;
        public static final int indicator = R.id.indicator;
        public static final int ivAvatar = R.id.ivAvatar;
        public static final int ivAvatarLeft = R.id.ivAvatarLeft;
        public static final int ivAvatarRight = R.id.ivAvatarRight;
        public static final int ivBack = R.id.ivBack;
        public static final int ivChatLeft = R.id.ivChatLeft;
        public static final int ivChatRight = R.id.ivChatRight;
        public static final int ivColorTargetSwitch = R.id.ivColorTargetSwitch;
        public static final int ivDelete = R.id.ivDelete;
        public static final int ivIcon = R.id.ivIcon;
        public static final int ivImage = R.id.ivImage;
        public static final int ivLogo = R.id.ivLogo;
        public static final int ivPostIcon = R.id.ivPostIcon;
        public static final int ivSendSticker = R.id.ivSendSticker;
        public static final int ivStory = R.id.ivStory;
        public static final int ivTopic = R.id.ivTopic;
        /**
         * iv_avatar reads a different R.id field than ivAvatar above; the two are separate ids,
         * not aliases.
         */
        public static final int iv_avatar = R.id.iv_avatar;
        public static final int jumpText = R.id.jumpText;
        public static final int layCalendarCard = R.id.layCalendarCard;
        public static final int layCameraTool = R.id.layCameraTool;
        public static final int layColorPicker = R.id.layColorPicker;
        public static final int layContainer = R.id.layContainer;
        public static final int layEnv = R.id.layEnv;
        public static final int layHey = R.id.layHey;
        public static final int layInfo = R.id.layInfo;
        public static final int layInput = R.id.layInput;
        public static final int layItemInfo = R.id.layItemInfo;
        public static final int layLeft = R.id.layLeft;
        public static final int layPanel = R.id.layPanel;
        public static final int layRight = R.id.layRight;
        public static final int laySendSticker = R.id.laySendSticker;
        public static final int layStoryTextDeleteArea = R.id.layStoryTextDeleteArea;
        public static final int layStoryTopBar = R.id.layStoryTopBar;
        public static final int layTextEditArea = R.id.layTextEditArea;
        public static final int layTextMovableArea = R.id.layTextMovableArea;
        public static final int layTokenExpireShort = R.id.layTokenExpireShort;
        public static final int layTopicHeadlinePicContainer = R.id.layTopicHeadlinePicContainer;
        public static final int layTopicHeadlinePreview = R.id.layTopicHeadlinePreview;
        public static final int layTopicInfo = R.id.layTopicInfo;
        /**
         * lay_container and layContainer are two distinct R.id entries, as are lay_content and
         * lay_progress_container from any camelCase names.
         */
        public static final int lay_container = R.id.lay_container;
        public static final int lay_content = R.id.lay_content;
        public static final int lay_progress_container = R.id.lay_progress_container;
        public static final int loadingView = R.id.loadingView;
        public static final int postGroup = R.id.postGroup;
        public static final int progressBar = R.id.progressBar;
        /**
         * progress_bar and progressBar read different R.id fields and can hold different values.
         */
        public static final int progress_bar = R.id.progress_bar;
        public static final int red = R.id.red;
        public static final int spinnerAction = R.id.spinnerAction;
        public static final int spinnerPush = R.id.spinnerPush;
        /**
         * status_indicator and indicator are separate R.id entries.
         */
        public static final int status_indicator = R.id.status_indicator;
        public static final int stvUsername = R.id.stvUsername;
        public static final int tabDebugMarkRead = R.id.tabDebugMarkRead;
        public static final int tabPersonalUpdate = R.id.tabPersonalUpdate;
        public static final int tabRecommend = R.id.tabRecommend;
        public static final int tvChatBadge = R.id.tvChatBadge;
        public static final int tvChatText = R.id.tvChatText;
        public static final int tvContent = R.id.tvContent;
        public static final int tvDay = R.id.tvDay;
        public static final int tvDebugInfo = R.id.tvDebugInfo;
        public static final int tvEditCancel = R.id.tvEditCancel;
        public static final int tvEditFinish = R.id.tvEditFinish;
        public static final int tvKickOut = R.id.tvKickOut;
        public static final int tvLabel = R.id.tvLabel;
        public static final int tvLevel = R.id.tvLevel;
        public static final int tvMonth = R.id.tvMonth;
        public static final int tvName = R.id.tvName;
        public static final int tvPostText = R.id.tvPostText;
        public static final int tvScore = R.id.tvScore;
        public static final int tvStoryEmoji = R.id.tvStoryEmoji;
        public static final int tvSubscribeTopicsOutput = R.id.tvSubscribeTopicsOutput;
        public static final int tvSubtitle = R.id.tvSubtitle;
        public static final int tvTag = R.id.tvTag;
        public static final int tvText = R.id.tvText;
        public static final int tvTimestamp = R.id.tvTimestamp;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tvToolbarAction = R.id.tvToolbarAction;
        public static final int tvTopic = R.id.tvTopic;
        public static final int tvUpgrade = R.id.tvUpgrade;
        public static final int tvUserInfo = R.id.tvUserInfo;
        public static final int tv_username = R.id.tv_username;
        public static final int viewStub = R.id.viewStub;
        public static final int view_pager = R.id.view_pager;
    }

    /**
     * This holder has the same name as R's nested id class and the same field names as R.id, so
     * AppResources.id.tvTitle and R.id.tvTitle hold the same value. It is a separate class from
     * ViewIds.
     */
    public static final class id {

        private id() {
        }

        public static final int contentBackground = R.id.contentBackground;
        public static final int groupExtra = R.id.groupExtra;
        public static final int ivAvatar = R.id.ivAvatar;
        public static final int ivBg = R.id.ivBg;
        public static final int ivIcon = R.id.ivIcon;
        public static final int ivPic = R.id.ivPic;
        public static final int layAddExtra = R.id.layAddExtra;
        public static final int layAvatars = R.id.layAvatars;
        public static final int layBullet = R.id.layBullet;
        public static final int layRv = R.id.layRv;
        public static final int loading_progress_bar = R.id.loading_progress_bar;
        public static final int tvDescription = R.id.tvDescription;
        public static final int tvLabel = R.id.tvLabel;
        public static final int tvSubtitle = R.id.tvSubtitle;
        public static final int tvTag = R.id.tvTag;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tvType = R.id.tvType;
        public static final int vJoined = R.id.vJoined;
    }

    /**
     * Id differs from id only in case. Java treats them as two classes, and each lists different
     * fields.
     */
    public static final class Id {

        private Id() {
        }

        public static final int tvPrivate = R.id.tvPrivate;
        public static final int tvPublic = R.id.tvPublic;
    }

    /**
     * The fields share the very int[] objects of R.styleable, not copies, so a write into one of
     * these arrays is also seen through R. The per-attribute index constants that go with these
     * arrays are not copied here, so TypedArray reads still take their indices from R.styleable.
     */
    public static final class Styleable {

        private Styleable() {
        }

        /**
         * Each array is an attribute-id list of the kind Context.obtainStyledAttributes takes
         * together with an AttributeSet.
         */
        public static final int[] AvatarStackLayout = R.styleable.AvatarStackLayout;
        public static final int[] ColorPickerBar = R.styleable.ColorPickerBar;
        public static final int[] GradualLayout = R.styleable.GradualLayout;
        public static final int[] InputLayout = R.styleable.InputLayout;
        public static final int[] LinkReferLayout = R.styleable.LinkReferLayout;
        public static final int[] ReplyCommentLayout = R.styleable.ReplyCommentLayout;
        public static final int[] RgSettingTab = R.styleable.RgSettingTab;
        public static final int[] SingleMultiMediaLayout = R.styleable.SingleMultiMediaLayout;
        public static final int[] TransitionTextLayout = R.styleable.TransitionTextLayout;
        public static final int[] TriangleView = R.styleable.TriangleView;
        public static final int[] UserPageItem = R.styleable.UserPageItem;
        public static final int[] VerticalIconTextItemLayout = R.styleable.VerticalIconTextItemLayout;
    }

    /**
     * styleable and Styleable differ only in case and hold different arrays, so an array is found
     * only in whichever of the two lists it.
     */
    public static final class styleable {

        private styleable() {
        }

        public static final int[] CreatePersonalUpdateLayout = R.styleable.CreatePersonalUpdateLayout;
        public static final int[] HighlightEditText = R.styleable.HighlightEditText;
        public static final int[] HorizontalOverScrollLayout = R.styleable.HorizontalOverScrollLayout;
        public static final int[] LinearDrawOrderLayout = R.styleable.LinearDrawOrderLayout;
        public static final int[] PullRefreshLayout = R.styleable.PullRefreshLayout;
        public static final int[] ReferLayout = R.styleable.ReferLayout;
    }

    /**
     * Layout resource ids, usable wherever an R.layout value is accepted, such as
     * LayoutInflater.inflate.
     */
    public static final class layout {

        private layout() {
        }

        public static final int list_item_load_more = R.layout.list_item_load_more;
        public static final int list_item_loading = R.layout.list_item_loading;
    }

    /**
     * Animation resource id, of the kind AnimationUtils.loadAnimation takes.
     */
    public static final class anim {

        private anim() {
        }

        public static final int fade_in = R.anim.fade_in;
    }
}
