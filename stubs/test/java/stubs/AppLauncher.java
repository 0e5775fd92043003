/*
 * Launcher (the README's run command: mvn test -Dtest=AppLauncher). Does the host's part only:
 * starts the stand-in server (StubServer), grants the permissions the app asks for, starts
 * MainActivity with its Application in Robolectric, idles a few seconds, prints what the app
 * loaded and what it sent, and writes a screenshot to target/app.png.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.melvilia.gameh5.MainActivity;
import com.melvilia.gameh5.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static StubServer stub;

    @BeforeClass
    public static void startServer() throws Exception {
        stub = StubServer.start(); // before the Application starts, so the SDKs talk to it
    }

    @AfterClass
    public static void stopServer() {
        stub.stop();
    }

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.web_view_layout)).getChildAt(0);
        System.out.println("WebView loaded: " + shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
        for (Map.Entry<String, Map<String, String>> request : new ArrayList<>(stub.requests)) {
            System.out.println("sent to the server: " + request.getKey() + " " + request.getValue());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app.png");
    }
}
