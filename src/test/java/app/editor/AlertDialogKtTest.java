/*
 * Tests createAlertDialog against a fake AlertSetter: the dialog shows what the setter returns,
 * and its clicks come back to onClick or onNegativeClick. Each test fills fields of a fresh Setter
 * and builds the dialog on a set-up AppCompatActivity. It then idles the main looper so the dialog
 * is laid out before checks. With a list of items, the positive button is gone and a tap reports
 * the item's position. A custom view is placed in the dialog as given.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogKtTest {

    /** Answers what a test sets and records the clicks it receives. */
    static class Setter implements AlertSetter {
        /**
         * A field left null means that part is not set.
         */
        String message, title, positive, negative;
        List items;
        View view;
        /**
         * Entries read "click <which>" or "negative <which>", so one list records both the order
         * of clicks and which callback ran.
         */
        final List<String> clicks = new ArrayList<>();

        @Override public String getMessage() { return message; }
        @Override public String getTitle() { return title; }
        @Override public List getItems() { return items; }
        @Override public View getCustomView() { return view; }
        @Override public String getPositiveButtonText() { return positive; }
        @Override public String getNegativeButtonText() { return negative; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add("click " + which);
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {
            clicks.add("negative " + which);
        }
    }

    private AppCompatActivity activity;
    private final Setter setter = new Setter();

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // AppCompat dialogs need a Theme.AppCompat theme, so it is applied before setup creates
        // the activity's views.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        controller.setup();
    }

    private AlertDialog show() {
        AlertDialog dialog = AlertDialogKt.createAlertDialog(activity, setter);
        // Idling runs the layout and show work posted to the main looper. Only after that do
        // findViewById calls find the title and message views.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void titleMessageAndButtonsReachTheSetter() {
        setter.title = "Title";
        setter.message = "Message";
        setter.positive = "Yes";
        setter.negative = "No";
        AlertDialog dialog = show();

        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("Title", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Message", text(dialog, android.R.id.message));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, so the expected list is "click -1" then
        // "negative -2".
        assertEquals(Arrays.asList("click " + DialogInterface.BUTTON_POSITIVE,
                "negative " + DialogInterface.BUTTON_NEGATIVE), setter.clicks);
    }

    @Test
    public void itemsReplaceButtonsAndReportTheirPosition() {
        setter.items = Arrays.asList("first", "second");
        setter.positive = "Yes";
        AlertDialog dialog = show();

        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Tapping position 1 reaches onClick with which = 1, the item's index, so "click 1" is the
        // only entry.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("click 1"), setter.clicks);
    }

    @Test
    public void customViewIsShown() {
        setter.view = new TextView(activity);
        setter.view.setId(View.generateViewId());
        AlertDialog dialog = show();

        // A generated id can only match the setter's own view. isShown then proves that the view
        // and every ancestor are visible.
        assertSame(setter.view, dialog.findViewById(setter.view.getId()));
        assertTrue(setter.view.isShown());
    }
}
