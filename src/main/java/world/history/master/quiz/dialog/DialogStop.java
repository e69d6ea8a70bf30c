package world.history.master.quiz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import world.history.master.quiz.R;

/**
 * Shown in place of play once the lives are used up. It can't be cancelled, and its one button
 * closes the quiz screen, back to the main screen, where Settings gives lives.
 */
public class DialogStop extends Dialog {

    public DialogStop(final Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_stop);
        // Back presses and outside taps do nothing, so the button is the only way out and it
        // always closes the quiz screen as well.
        setCancelable(false);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before its activity finishes, so it never outlives the
                // window it belongs to.
                dismiss();
                activity.finish();
            }
        });
    }
}
