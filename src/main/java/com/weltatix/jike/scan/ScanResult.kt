/*
 * Carries the decoded QR text from BarcodeDecoder to DecodeListener.
 */
package com.weltatix.jike.scan

class ScanResult(val text: String) {
}
