package prince.dastan.vpn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

// The start command (see README): Main against the panel stand-in, then what its screen shows.
// Not a test: its name keeps it out of the default test run.
public class StartApp extends AppTestBase {

    @Test
    public void run() {
        start();
        waitFor(() -> panel.count("/api/app") >= 2);
        System.out.println("Panel stand-in at " + panel.address() + ", asked: " + panel.requests);
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                TextView entry = (TextView) spinner.getAdapter().getView(i, null, spinner);
                System.out.println(indent + "list entry: " + entry.getText());
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
