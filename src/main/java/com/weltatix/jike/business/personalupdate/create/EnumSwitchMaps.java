/*
 * Lets switch statements over UploadStep and SendState branch through a plain int array. Each
 * table is sized by its enum's values().length, so every ordinal is a valid index, and is filled
 * once during class initialization. The first table is created at its declaration and the rest
 * inside the static block. A switch reads table[constant.ordinal()] and branches on the stored
 * number, counting 1 upward in the order listed; any constant that is not listed keeps the default
 * 0 and reaches the switch's default branch.
 */
package com.weltatix.jike.business.personalupdate.create;

/**
 * Lookup tables mapping enum ordinals to case numbers for switches over UploadStep and
 * SendState.
 */
public final class EnumSwitchMaps {
  /**
   * Only VIDEO_COMPRESS and VIDEO_UPLOAD get numbers here (1 and 2); every other UploadStep
   * ordinal reads 0.
   */
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage = new int[UploadStep.values().length];
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$;
  public static final int[] $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$;

  static {
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage[UploadStep.VIDEO_COMPRESS.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage[UploadStep.VIDEO_UPLOAD.ordinal()] = 2;
    // Indexed by SendState ordinals: ERROR gives 1, DRAFT 2, START 3, and any other constant, such
    // as SUCCESS, gives 0.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState = new int[SendState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState[SendState.ERROR.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState[SendState.DRAFT.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState[SendState.START.ordinal()] = 3;
    // Numbers four UploadStep constants, VIDEO_COMPRESS through POST_UPLOAD, as 1 to 4, so a
    // switch using this table can tell all four apart.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$ = new int[UploadStep.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStep.VIDEO_COMPRESS.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStep.VIDEO_UPLOAD.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStep.PICTURE_UPLOAD.ordinal()] = 3;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadStage$[UploadStep.POST_UPLOAD.ordinal()] = 4;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$ = new int[SendState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$[SendState.START.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$[SendState.SUCCESS.ordinal()] = 2;
    // This table and the next hold identical entries, START 1, SUCCESS 2 and ERROR 3, but each is
    // a separate array, so changing one leaves the other as it is.
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$ = new int[SendState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$[SendState.START.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$[SendState.SUCCESS.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$[SendState.ERROR.ordinal()] = 3;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$ = new int[SendState.values().length];
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$[SendState.START.ordinal()] = 1;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$[SendState.SUCCESS.ordinal()] = 2;
    $SwitchMap$com$weltatix$jike$business$personalupdate$create$UploadState$$$[SendState.ERROR.ordinal()] = 3;
  }
}
