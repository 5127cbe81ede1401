/*
 * Checks the ring TrialPresenter lays out for the circular display. With radius 200 and six
 * stimuli, each point must lie 200 ± 1.5 pixels from CENTER_X, CENTER_Y, and the mean offset must
 * be within 1 of zero, so the ring is centred on the cross.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TrialPresenterTest {

    @Test
    void theRingIsCentredOnTheFixationCross() {
        TrialPresenter presenter = new TrialPresenter();
        presenter.changeCircularRadius(200);
        presenter.changeNumStimCircular(6);
        double x = 0, y = 0;
        for (int i = 0; i < 6; i++) {
            int dx = presenter.theXCoordinatesCircular[i] - TrialPresenter.CENTER_X;
            int dy = presenter.theYCoordinatesCircular[i] - TrialPresenter.CENTER_Y;
            assertEquals(200, Math.hypot(dx, dy), 1.5);
            x += dx / 6.;
            y += dy / 6.;
        }
        assertEquals(0, x, 1);
        assertEquals(0, y, 1);
    }
}
