/*
 * Checks UpdateSecurityQuestions. open saves user 1 and waits until the third spinner has its six
 * entries and the progress wheel is no longer visible. save picks a question position and types an
 * answer in each of the three rows, then taps save. The QUESTIONS and ANSWERS arrays pair each
 * spinner with its answer field by index. One test checks the validation toasts; the other saves,
 * confirms the dialog and reopens the screen to read the answers back.
 */
package com.galmemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.galmemex.net.global.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** UpdateSecurityQuestions: three different questions with answers, saved and shown again. */
public class SecurityQuestionsTest extends AppTest {

    /**
     * Index i in both arrays is the same row, and save and the read-back loop rely on that
     * pairing.
     */
    private static final int[] QUESTIONS = {R.id.question_1, R.id.question_2, R.id.question_3};
    private static final int[] ANSWERS = {R.id.answer_1, R.id.answer_2, R.id.answer_3};

    /** Opens the screen and waits for the questions and the saved answers to load. */
    private UpdateSecurityQuestions open() {
        SessionManager.save_user_id(prefs, "1");
        UpdateSecurityQuestions screen = start(UpdateSecurityQuestions.class);
        // The last spinner's count together with the hidden wheel is taken as the sign that the
        // questions have loaded.
        waitFor("the questions", () -> ((Spinner) screen.findViewById(R.id.question_3)).getCount() == 6
                && screen.findViewById(R.id.progress_wheel).getVisibility() != android.view.View.VISIBLE);
        return screen;
    }

    /** Picks the questions at these positions, fills the answers and taps save. */
    private static void save(UpdateSecurityQuestions screen, int[] questions, String... answers) {
        // questions and answers must each hold at least three entries, one per row.
        for (int i = 0; i < 3; i++) {
            ((Spinner) screen.findViewById(QUESTIONS[i])).setSelection(questions[i]);
            ((EditText) screen.findViewById(ANSWERS[i])).setText(answers[i]);
        }
        screen.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void refusesMissingOrRepeatedQuestionsAndBlankAnswers() {
        UpdateSecurityQuestions screen = open();
        // Position 0 in the second row counts as no question chosen.
        save(screen, new int[]{1, 0, 2}, "Rex", "Pune", "Smith");
        assertEquals("Select Questions", ShadowToast.getTextOfLatestToast());
        // The same position in two rows triggers the same-question refusal.
        save(screen, new int[]{1, 1, 2}, "Rex", "Pune", "Smith");
        assertEquals("Questions Must Not Be Same", ShadowToast.getTextOfLatestToast());
        // A lone space is refused like an empty answer.
        save(screen, new int[]{1, 2, 3}, "Rex", "Pune", " ");
        assertEquals("Enter Third Answer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAnswersAreShownWhenReopened() {
        int[] questions = {2, 4, 5};
        String[] answers = {"Rex", "Pune", "Smith"};
        UpdateSecurityQuestions screen = open();
        save(screen, questions, answers);
        ((AlertDialog) waitForDialog("Security questions updated successfully"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's click finish the screen before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        UpdateSecurityQuestions again = open();
        // The answers can arrive after the questions, so the last answer is awaited on its own.
        waitFor("the saved answers", () -> ((EditText) again.findViewById(R.id.answer_3)).getText().toString()
                .equals("Smith"));
        for (int i = 0; i < 3; i++) {
            assertEquals(questions[i], ((Spinner) again.findViewById(QUESTIONS[i])).getSelectedItemPosition());
            assertEquals(answers[i], ((EditText) again.findViewById(ANSWERS[i])).getText().toString());
        }
    }
}
