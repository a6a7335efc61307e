/*
 * Static helpers that read a whole resource, found by name, into a byte array, returning null when
 * the name is unknown or reading throws IOException.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

// リソースローダユーティリティクラス
public final class ResourceLoader {
    // static メソッドで提供する
    public static byte[] loadRawBytes(final Context context, final String name) {
        byte[] data = null;
        final Resources res = context.getResources();

        try {
            // リソース取得。Id が無ければ null
            final int id = context.getResources().getIdentifier(name, "raw",
                    context.getPackageName());
            // getIdentifier gives 0 for an unknown name, which leaves data null.
            if (id != 0) {
                final InputStream is = res.openRawResource(id);
                // The buffer is sized from available() and filled by one read call.
                final byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                data = buffer;
            }
        } catch (IOException e) {
            // Null is returned here because data is assigned only after the stream is closed.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Same as above, but typeDir replaces "raw" as the type in the lookup; the stream is still
     * opened with openRawResource.
     */
    public static byte[] loadRawBytes(final Context context, final String name, final String typeDir) {
        byte[] data = null;
        final Resources res = context.getResources();

        try {
            // リソース取得。Id が無ければ null
            final int id = context.getResources().getIdentifier(name, typeDir,
                    context.getPackageName());
            if (id != 0) {
                final InputStream is = res.openRawResource(id);
                final byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                data = buffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

}
