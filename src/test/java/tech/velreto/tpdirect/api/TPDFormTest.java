/*
 * Drives a TPDForm inside a Robolectric activity by typing keys into its card, month, year and CCV
 * fields. It then checks the card-number grouping, the card-type icon, focus moving between
 * fields, the error colour and the statuses the form reports. setUp calls Payments.gateway() and
 * attaches a fresh form before every test. Tests read statuses either from the form's update
 * listener or from TPDStatus.getInstance(). The status numbers are compared as the form sets them:
 * 0 for a complete valid field, 1 after clearAll, 2 for an error and 3 for a short CCV.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.model.TPDStatus;

@RunWith(RobolectricTestRunner.class)
public class TPDFormTest {

    private TPDForm form;
    private EditText card, month, year, ccv;

    /** Types into the field one key at a time, at the cursor, as the keyboard does. */
    public static void type(TPDForm form, int id, String keys) {
        EditText field = form.findViewById(id);
        field.requestFocus();
        for (char key : keys.toCharArray()) {
            // Each character is a separate insert, so the form's text watchers react once per key,
            // as with real typing. The position is read again every time because the form may move
            // the cursor, for instance past a space it adds. Keys keep going to this field even
            // after focus has moved on.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(key));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Called only for its effect; this class keeps no gateway, unlike the tests that inspect
        // reported traffic.
        Payments.gateway();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        form = new TPDForm(activity);
        // Setting the form as the activity's content attaches its fields to a window before any
        // test types into them or checks focus.
        activity.setContentView(form);
        card = form.findViewById(R.id.tpdCardEditText1);
        month = form.findViewById(R.id.tpdMonthEditText);
        year = form.findViewById(R.id.tpdYearEditText);
        ccv = form.findViewById(R.id.tpdCCVEditText);
    }

    private int icon() {
        // Index 0 of getCompoundDrawables() is the left drawable. Robolectric's shadow gives the
        // resource id it was created from, so icons are compared by R.drawable id.
        return shadowOf(card.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void typingACardGroupsItShowsItsTypeAndMovesOn() {
        List<TPDStatus> updates = new ArrayList<>();
        // Every status the form publishes is collected, and the assertions below read only the
        // last one, which comes after the CCV is typed.
        form.setOnFormUpdateListener(updates::add);

        // Typing alone does all the work: sixteen digits come out grouped 4-4-4-4, show the Visa
        // icon and move focus to the month with no further call.
        type(form, R.id.tpdCardEditText1, "4242424242424242");
        assertEquals("4242 4242 4242 4242", card.getText().toString());
        assertEquals(R.drawable.card_type_visa, icon());
        assertTrue(month.hasFocus());
        // Two month digits move focus to the year, and two year digits move it to the CCV. Each
        // next type() call therefore starts in the focused field.
        type(form, R.id.tpdMonthEditText, "01");
        assertTrue(year.hasFocus());
        type(form, R.id.tpdYearEditText, "30");
        assertTrue(ccv.hasFocus());
        type(form, R.id.tpdCCVEditText, "123");

        TPDStatus status = updates.get(updates.size() - 1);
        // With a valid number, expiry and a three-digit CCV, all three fields read 0 and the form
        // allows getting a prime.
        assertEquals(0, status.getCardNumberStatus());
        assertEquals(0, status.getExpirationDateStatus());
        assertEquals(0, status.getCcvStatus());
        assertTrue(status.isCanGetPrime());
    }

    @Test
    public void amexGroupingAndIcons() {
        type(form, R.id.tpdCardEditText1, "378282246310005");
        // Fifteen Amex digits group as 4-6-5, not in the Visa layout.
        assertEquals("3782 822463 10005", card.getText().toString());
        assertEquals(R.drawable.card_type_american_express, icon());
        form.clearAll();
        // clearAll empties the field so each prefix is typed afresh. Two digits, "35", are enough
        // to pick the JCB icon, while a lone "9" matches no type and shows the unknown icon.
        type(form, R.id.tpdCardEditText1, "35");
        assertEquals(R.drawable.card_type_jcb, icon());
        form.clearAll();
        type(form, R.id.tpdCardEditText1, "9");
        assertEquals(R.drawable.card_type_unknown, icon());
    }

    @Test
    public void errorsTurnTheFieldsToTheErrorColour() {
        // The default colour is saved first so the CCV case at the end can prove that status 3
        // does not switch to the error colour.
        int normal = card.getCurrentTextColor();
        form.setTextErrorColor(Color.BLUE);
        // Only the last digit differs from the valid number used elsewhere, which is enough to
        // make the card status 2 and turn the text BLUE.
        type(form, R.id.tpdCardEditText1, "4242424242424241");
        assertEquals(2, TPDStatus.getInstance().getCardNumberStatus());
        assertEquals(Color.BLUE, card.getCurrentTextColor());
        // Month 13 with year 30 gives expiry status 2, and both the month and year fields take the
        // error colour.
        type(form, R.id.tpdMonthEditText, "13");
        type(form, R.id.tpdYearEditText, "30");
        assertEquals(2, TPDStatus.getInstance().getExpirationDateStatus());
        assertEquals(Color.BLUE, month.getCurrentTextColor());
        assertEquals(Color.BLUE, year.getCurrentTextColor());
        // A single CCV digit gives status 3, an incomplete entry, which keeps the normal colour.
        type(form, R.id.tpdCCVEditText, "1");
        assertEquals(3, TPDStatus.getInstance().getCcvStatus());
        assertEquals(normal, ccv.getCurrentTextColor());
    }

    @Test
    public void deleteOnAnEmptyFieldStepsBack() {
        ccv.requestFocus();
        // A KEYCODE_DEL up event on an empty field hands focus to the previous field, so the chain
        // steps CCV, year, month, card.
        ccv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(year.hasFocus());
        year.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(month.hasFocus());
        month.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(card.hasFocus());
    }

    @Test
    public void ccvOffAndClearAll() {
        // The CCV is typed before it is switched off, to show that hiding the field also clears
        // its text.
        type(form, R.id.tpdCCVEditText, "12");
        form.setIsUsedCcv(false);
        assertEquals(View.GONE, ccv.getVisibility());
        assertEquals("", ccv.getText().toString());
        // With the CCV off, a valid card and expiry alone give CCV status 0 and allow a prime.
        type(form, R.id.tpdCardEditText1, "4242424242424242");
        type(form, R.id.tpdMonthEditText, "01");
        type(form, R.id.tpdYearEditText, "30");
        assertEquals(0, TPDStatus.getInstance().getCcvStatus());
        assertTrue(TPDStatus.getInstance().isCanGetPrime());

        // clearAll empties every field and puts the card and expiry statuses back to 1.
        form.clearAll();
        assertEquals("", card.getText().toString() + month.getText() + year.getText());
        assertEquals(1, TPDStatus.getInstance().getCardNumberStatus());
        assertEquals(1, TPDStatus.getInstance().getExpirationDateStatus());
    }
}
