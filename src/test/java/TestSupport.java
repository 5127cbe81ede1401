import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/** Starts the program as a user does and plays the user's part in it. */
class TestSupport {

    /** Starts the program through main and returns the instance the panels talk to. */
    static VisualSearch start() throws Exception {
        // main runs on the EDT. Its constructor sets the shared instance, so this returns the
        // VisualSearch main built.
        SwingUtilities.invokeAndWait(() -> VisualSearch.main(new String[0]));
        return VisualSearch.sharedInstance();
    }

    static void close(VisualSearch vs) {
        SwingUtilities.getWindowAncestor(vs).dispose();
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and gives up after 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Selects the Do Experiment tab and presses Start Experiment; returns the trial dialog. */
    static ExperimentDialog startExperiment(VisualSearch vs) throws Exception {
        onEdt(() -> vs.tabs.setSelectedIndex(2));
        // invokeLater lets this thread go on to poll for the dialog without waiting for the click
        // to return.
        SwingUtilities.invokeLater(() -> vs.doExperimentPanel.startExperiment.doClick());
        waitFor(() -> findDialog() != null);
        return findDialog();
    }

    static ExperimentDialog findDialog() {
        for (Window w : Window.getWindows()) {
            // Only a showing dialog counts, so one disposed by an earlier test is never returned.
            if (w instanceof ExperimentDialog && w.isShowing()) {
                return (ExperimentDialog) w;
            }
        }
        return null;
    }

    /** Waits until the dialog takes an answer, then presses f or j as a subject would. */
    static void answer(ExperimentDialog d, boolean present) throws InterruptedException {
        waitFor(() -> d.waitingForResponse && !d.ignoreKeyPresses);
        // A subject takes a moment to answer; a time of 0 would leave the trial out of the results.
        Thread.sleep(20);
        char key = present ? 'f' : 'j';
        // Sent straight to the presenter, so the answer does not depend on keyboard focus.
        d.presenter.dispatchEvent(new KeyEvent(d.presenter, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.getExtendedKeyCodeForChar(key), key));
    }

    /** Presses the dialog's button, which ends the block, and waits until the dialog and its thread are gone. */
    static void pressQuit(ExperimentDialog d) throws InterruptedException {
        d.quitButton.dispatchEvent(new java.awt.event.ActionEvent(d.quitButton,
                java.awt.event.ActionEvent.ACTION_PERFORMED, d.quitButton.getLabel()));
        waitFor(() -> !d.isShowing());
        // The trial thread must be gone before the next test starts the program again.
        waitFor(() -> !d.experThread.isAlive());
    }
}
