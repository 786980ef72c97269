/*
 * A ViewFinderView that only passes the context on to the library's constructor and keeps the
 * library's default drawing.
 */
package com.lorvoza.bcl_qr_flutter.qr;

import android.content.Context;

import me.dm7.barcodescanner.core.ViewFinderView;

/**
 * View finder drawn over the camera preview of QRScannerActivity.
 */
public class CustomViewFinderView extends ViewFinderView {

    public CustomViewFinderView(Context context) {
        super(context);
    }
}
