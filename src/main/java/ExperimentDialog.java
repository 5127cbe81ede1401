/*
 * Runs a visual search experiment as a modal AWT dialog on its own thread. The constructor passes
 * the layout and stimulus probabilities to a TrialPresenter and starts the thread. The thread
 * shuffles target-present and target-absent trials, shows an opening display, then presents each
 * trial. The event-thread key handler sets the response and end time and clears
 * waitingForResponse, which the experiment thread polls. Quitting or closing sets stopped and
 * interrupts the thread; results stay in per-trial arrays.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

class ExperimentDialog extends Dialog implements Runnable
{

ImageIcon targetImages[], distractorImages[];

int targetPresentTrials, targetAbsentTrials, numberRows, numberCols,
    numberTargsAtOnce,jitterAmount;

int xSeparation = 50, ySeparation = 50;

boolean firstTime = true;

Rectangle area;
Image bi;
Graphics big;
int h, w;
boolean showStart = true, waitingForKeypress = true, doingTrial = true,
        waitingForStart = true, stopped = false, presenterRunning = false;

TrialPresenter presenter;

int numTrialsDone = 0, numTrials;
/**
 * Holds 0 for target absent and 1 for present. Present plus absent trials must not exceed 501, or
 * setupData writes past the end.
 */
int trialTypeArray[] = new int[500 + 1];

/**
 * Per trial, 1 means correct and 0 incorrect; setupData sets -1 for every trial, so unanswered
 * trials keep -1.
 */
int responses[] = new int[500+1];
/**
 * Milliseconds from the end of presentTrial to the accepted key press; 0 until the trial is
 * answered.
 */
long reactionTimes[] = new long[500+1];

long startTime, endTime, reactionTime;
int response;
int responseScore;
/**
 * Set by the experiment thread before each wait and cleared by doYes or doNo to release the
 * polling loop.
 */
boolean waitingForResponse;
/**
 * Set on the first accepted f or j, so repeated or held keys cannot overwrite endTime and response
 * before the next wait.
 */
boolean ignoreKeyPresses;
boolean done;
/**
 * Current trial's type, compared with response (1 for f, 0 for j) in checkResponse.
 */
int trialType;

Button quitButton;
Thread experThread;

boolean useCircularDisplay, anyCheckedTargets;
int numStimCircular,circularRadius;
double probToUseTargetsD[];
boolean anyCheckedDistractors;
double probToUseDistractorsD[];

ExperimentDialog(
  Frame parent,ImageIcon targetImages[],
  ImageIcon distractorImages[], int targetPresentTrials, int targetAbsentTrials,
  int numberRows, int numberCols, int numberTargsAtOnce, int jitterAmount,
  int xSeparation, int ySeparation,boolean useCircularDisplay, int numStimCircular,
  int circularRadius, boolean anyCheckedTargets, double[] probToUseTargetsD,
  boolean anyCheckedDistractors, double[] probToUseDistractorsD,
  String title) {

    // The true argument makes the dialog modal.
    super(parent,title,true);
    this.targetImages = targetImages;
    this.distractorImages = distractorImages;
    this.targetPresentTrials = targetPresentTrials;
    this.targetAbsentTrials = targetAbsentTrials;
    this.numberRows = numberRows;
    this.numberCols = numberCols;
    this.numberTargsAtOnce = numberTargsAtOnce;
    this.jitterAmount = jitterAmount;
    this.xSeparation = xSeparation;
    this.ySeparation = ySeparation;

    this.useCircularDisplay = useCircularDisplay;
    this.numStimCircular = numStimCircular;
    this.circularRadius = circularRadius;
    this.anyCheckedTargets = anyCheckedTargets;
    this.probToUseTargetsD = probToUseTargetsD;
    this.anyCheckedDistractors = anyCheckedDistractors;
    this.probToUseDistractorsD = probToUseDistractorsD;

    presenter = new TrialPresenter();
    presenter.addImages(targetImages, distractorImages);
    add("North",presenter);

    quitButton = new Button("Click here to quit early");
    add("South", quitButton);

    resize(1024,750);
    presenter.changeNumberOfRows(numberRows);
    presenter.changeNumberOfCols(numberCols);
    presenter.changeJitter(jitterAmount);
    presenter.changeXSeparation(this.xSeparation);
    presenter.changeYSeparation(this.ySeparation);
    // Called only after the row, column, jitter and separation values are passed in.
    presenter.setupXYCoordinates();

    presenter.changeNumStimCircular(numStimCircular);
    presenter.changeCircularRadius(circularRadius);
    presenter.changeUseCircular(useCircularDisplay);
    presenter.updateProbabilities(anyCheckedTargets,probToUseTargetsD,anyCheckedDistractors,probToUseDistractorsD);

    setRunConditionMode(true);
    validate();

    // create and start the experiment thread:

    experThread = new Thread(this);
    experThread.start();
}

/**
 * Only clears stopped; it does not create or restart the experiment thread.
 */
public void start() { // start()
    if (stopped) {

    }
    stopped = false;
} // start()

public void run() { // run()
    doExperiment();
} // run()

public void stop()
{
    stopped = true;
} // stop()

/**
 * Runs on experThread. The outer loop body always sets done at its end, so it makes a single pass.
 */
private void doExperiment()
{
    setupData();
    numTrialsDone = 0;
    done = false;
    // Keys pressed during the first pause are ignored until the opening display is up.
    ignoreKeyPresses = true;

    while (!done)
    {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            System.out.println(e + ": Something interrupted sleep() "
                                   + "in doExperiment().");
        }
        // Shows the stimuli once; the subject must press f or j to go on, and that response is
        // never scored.
        presenter.showTargDistractors();
        waitingForResponse = true;
        ignoreKeyPresses = false;
        try {
            // Busy-waits until keyDown calls doYes or doNo on the event thread, or the dialog quits.
            while (waitingForResponse && !stopped) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            System.out.println(e + ": testSubject() was calling Thread.sleep()");
        }

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            System.out.println(e + ": Something interrupted sleep() "
                                   + "in doExperiment().");
        }
        for (int trial = 0; trial < numTrials && !stopped; trial++) {
            trialType = trialTypeArray[trial];
            testSubject(trial, trialType);
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                System.out.println(e + ": Something interrupted sleep() "
                                   + "in doExperiment().");
            }
            // Counts the trial even when the subject quit during it, since testSubject returns
            // early without storing anything.
            numTrialsDone++;
        }
        done = true;
    }
    // After a quit, no closing message is drawn.
    if (stopped) return;
    quitButton.setLabel("Click to quit and view results");
    showCenteredString("Click the button below to quit and view your results", 3000);
} // doExperiment()

private void doYes()
{
    endTime = System.currentTimeMillis();
    response = 1;
    waitingForResponse = false;
}

private void doNo()
{
    endTime = System.currentTimeMillis();
	response = 0;
	waitingForResponse = false;
}

/**
 * AWT 1.0 key callback on the event thread. Returning true consumes f and j in either case; other
 * keys return false.
 */
public boolean keyDown(Event e,int key)
{
  char ch = (char)key;
  if (ch == 'f' || ch == 'F') {
    if (ignoreKeyPresses == false) {
      ignoreKeyPresses = true;
      doYes();
    }
    return(true);
  } else if (ch == 'j' || ch == 'J') {
    if (ignoreKeyPresses == false) {
      ignoreKeyPresses = true;
      doNo();
    }
    return(true);
  }
  return(false);
}

private void setupData()
{
    // Example: 3 present and 2 absent give [0,0,1,1,1] before shuffling.
    numTrials = targetPresentTrials + targetAbsentTrials;

    int t = 0;
    for (int i = 0; i < targetAbsentTrials; i++) {
        trialTypeArray[t] = 0;
        t = t + 1;
    }

    for (int i = 0; i < targetPresentTrials; i++) {
        trialTypeArray[t] = 1;
        t = t + 1;
    }

    randomizeArray(trialTypeArray, numTrials);

    for (int i = 0; i < numTrials; i++) {
        responses[i] = -1;
        reactionTimes[i] = 0L;
    }
}

/**
 * Swaps each position with a random position in the whole range. The number of 0s and 1s is kept,
 * and size 0 does nothing.
 */
public void randomizeArray(int array[], int size)
{
    for (int i = 0; i < size; i++) {
        int temp = array[i];
        // p is between 0 and size - 1 because Math.random() is below 1.
        int p = (int)(Math.random() * size);
        array[i] = array[p];
        array[p] = temp;
    }
}

private void testSubject(int trial, int trialType)
{
    presenter.requestFocus();
    // Reaction time is measured from the time presentTrial returns; keys pressed while it draws
    // are ignored.
    startTime = presenter.presentTrial(trialType,numberTargsAtOnce,1);
    waitingForResponse = true;
    ignoreKeyPresses = false;
    try {
        while (waitingForResponse && !stopped) {
            Thread.sleep(1);
        }
    } catch (InterruptedException e) {
        System.out.println(e + ": testSubject() was calling Thread.sleep()");
    }
    // A trial left by quitting has no response and stays unscored.
    if (stopped) return;
    // Example: startTime 1000 and endTime 1450 give 450 ms.
    reactionTime = endTime - startTime;
    checkResponse();
    responses[trial] = responseScore;
    reactionTimes[trial] = reactionTime;
}

/**
 * Blocks the experiment thread: clears the display, shows the message with ms passed to
 * presentWord, clears again and pauses 1 s before the next step.
 */
private void showCenteredString(String message, int ms)
{
    try {
        presenter.clearPresenter();
        Thread.sleep(100);
        presenter.presentWord(message,ms);
        presenter.clearPresenter();
        Thread.sleep(1000);
    } catch (InterruptedException e) {
        System.out.println(e + ": calling Thread.sleep()");
    }
}

public void checkResponse() {
  // A target-present trial (1) answered with f (1) scores 1; any mismatch scores 0 and shows the
  // key reminder for 3000 ms.
  if (trialType != response) {
    responseScore = 0;
    showCenteredString("INCORRECT: Press 'f' for target present and 'j' for target absent", 3000);
  } else {
    responseScore = 1;
    showCenteredString("correct", 600);
  }
}

private void setRunConditionMode(boolean mode)
{
}


private void revalidate_2() {
}


/**
 * Sleeps and ignores interruption.
 */
void pause(int milliseconds) {
  try {
    Thread.sleep(milliseconds);
  } catch (InterruptedException e) {}
}
public boolean handleEvent(Event ev) {
    // Closing the window stops and interrupts the experiment thread, hides the dialog, and returns
    // false so the event counts as unhandled.
    if (ev.id == Event.WINDOW_DESTROY) {
        if (experThread != null) {
            stop();
            experThread.interrupt();
        }
        hide();
        return false;
    }
    // Any button, including the quit button, ends the experiment thread and hides the dialog;
    // results stored so far stay in the arrays. The thread leaves its current wait or sleep when
    // interrupted and then stops at its next check of stopped.
    if ((ev.target instanceof Button) && (ev.id == Event.ACTION_EVENT)) {
        if (experThread != null) {
            stop();
            experThread.interrupt();
        }

        hide();
        return false;
    }
    return super.handleEvent(ev);
}

}
