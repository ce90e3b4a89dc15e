/*
 * Receives each successful decode, delivered on the decoder handler's thread.
 */
package com.weltatix.jike.scan

interface DecodeListener {

    fun onDecoded(result: ScanResult)
}
