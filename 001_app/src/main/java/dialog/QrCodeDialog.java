package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the pairing QR code large, on its own. Back or a click closes it.
 */
public class QrCodeDialog extends Dialog {
    private final ImageView qrImage;

    public QrCodeDialog(Context context) {
        super(context);
        qrImage = new ImageView(context);
        qrImage.setFocusable(true);
        qrImage.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(qrImage);
    }

    public void setQrBitmap(Bitmap bitmap) {
        qrImage.setImageBitmap(bitmap);
    }
}
