package jp.ralvovik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import jp.ralvovik.v2.MainActivity;
import standin.trading.TradingServer;

/**
 * Starts the FX app under Robolectric against the trading stand-in, opens the screen named by
 * -Dscreen (menu, a root screen key: pairs, orders, liquidation, password; pairs/N for the N-th
 * pair's order settings), prints the texts
 * on screen and writes screen.png into the build folder.
 * Run: mvn -B -Dtest=FxLauncher -Dscreen=pairs test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FxLauncher {

    @Test
    public void launch() throws Exception {
        TradingServer server = FxTestSupport.startServer();
        MainActivity activity = FxTestSupport.startApp().get();
        String screen = System.getProperty("screen", "menu");
        String[] path = screen.split("/");
        if (!screen.equals("menu")) activity.openRootScreen(path[0]);
        if (path.length > 1) {
            // a row of the screen's list, e.g. pairs/0 for the first pair's settings
            ListView list = (ListView) activity.getCurrentScreen().getChildAt(2);
            list.performItemClick(null, Integer.parseInt(path[1]), 0);
        }
        FxTestSupport.idle();

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        System.out.println("== screen " + screen + ": " + activity.getCurrentScreen().getTitle());
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // the build folder: where the build put the resource APK
        Properties config = new Properties();
        config.load(FxLauncher.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + png);
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
