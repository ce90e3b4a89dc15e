package com.weltatix.jike.business.personalupdate.create;

/**
 * Lookup tables mapping enum ordinals to case numbers for switches over UploadStage and
 * UploadState.
 */
public final class EnumSwitchMaps {
  /**
   * Sized by values().length so that every constant has a slot; unlisted constants keep 0 and fall
   * to the default branch.
   */
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage = new int[UploadStage.values().length];
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$;

  static {
    // Only the two video stages get cases here; any other stage maps to 0.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage[UploadStage.VIDEO_COMPRESS.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage[UploadStage.VIDEO_UPLOAD.ordinal()] = 2;
    // Each table is allocated just before it is filled, so the order of these blocks must stay as
    // it is.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState = new int[UploadState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState[UploadState.ERROR.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState[UploadState.DRAFT.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState[UploadState.START.ordinal()] = 3;
    // This table covers four stages, for example PICTURE_UPLOAD maps to case 3.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$ = new int[UploadStage.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStage.VIDEO_COMPRESS.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStage.VIDEO_UPLOAD.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStage.PICTURE_UPLOAD.ordinal()] = 3;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStage.POST_UPLOAD.ordinal()] = 4;
    // Only START and SUCCESS have cases; ERROR and DRAFT read 0 here.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$ = new int[UploadState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$[UploadState.START.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$[UploadState.SUCCESS.ordinal()] = 2;
    // This table and the next hold the same three entries and are kept as separate arrays.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$ = new int[UploadState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$[UploadState.START.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$[UploadState.SUCCESS.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$[UploadState.ERROR.ordinal()] = 3;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$ = new int[UploadState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$[UploadState.START.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$[UploadState.SUCCESS.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$[UploadState.ERROR.ordinal()] = 3;
  }
}
