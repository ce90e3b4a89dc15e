/*
 * Empty marker interface with no members, used only to tag implementing screens.
 */
package com.weltatix.jike.business.picture.ui

interface ImagePickMarker
