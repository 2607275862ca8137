/*
 * Stand-in for the Android host's launcher: under Robolectric it starts the activity that the
 * manifest names as launcher, with the refusing licensing stand-in bound as the licensing service
 * and two input methods enabled, prints what the screen shows and writes it to target/screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import licensing.standin.RefusingLicensingService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RefusingLicensingService.install(app);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE);
        // Only these two input methods are enabled, a fixed list, where a device takes the list
        // from the user's input settings.
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(
                new InputMethodInfo("com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME", "Latin", null),
                new InputMethodInfo(app.getPackageName(), app.getPackageName() + ".WhatsappSmiliesKeyboard", "Emotes", null)));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("=== " + launch.getComponent().flattenToShortString() + ": " + activity.getTitle());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View dialogView = null;
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("  [" + button.getText() + "]");
                }
            }
            dialogView = dialog.getWindow().getDecorView();
        }

        // The picture is a fixed 480 by 800 canvas with the dialog drawn by hand over a dimmed
        // screen, 20 pixels in from each side and centred in height, where a device's window
        // manager sizes and stacks the windows itself.
        int width = 480;
        int height = 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layOut(screen, width, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.draw(canvas);
        if (dialogView != null) {
            canvas.drawColor(0x99000000);
            layOut(dialogView, width - 40, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            canvas.translate(20, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void layOut(View view, int width, int heightSpec) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                entries.append(i == spinner.getSelectedItemPosition() ? " (*)" : " ").append(spinner.getItemAtPosition(i));
            }
            System.out.println("Spinner:" + entries);
        } else if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
        } else if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("(" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
