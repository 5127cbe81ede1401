import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;

// This class presents the stimuli used in a visual search experiment.
public class TrialPresenter extends Canvas {
	// Holds the string words, if text stimuli are used
	protected Vector words;
	// How long a presentation lasts
	protected int presentationDuration;
	// Number of rows of stimuli
	protected int numRows = 4;
	// Number of columns of stimuli
	protected int numCols = 4;
	// Amount of jitter, if any
	protected int jitter;
	// Amount of x-axis spacing between columns of stimuli
	protected int xSeparation;
	// Amount of y-axis spacing between rows of stimuli
	protected int ySeparation;
	// Font in which words should be presented
	protected Font presenterFont;
	// Whether to show a countdown before words
	protected boolean showCountdown;

	ImageIcon[] targetImages;
	ImageIcon[] distractorImages;
	int numStimCircular;
	int circularRadius;
	boolean useCircular;
	boolean anyCheckedTargets;
	/**
	 * Each array holds one weight per image slot, 0 to 3; the same four-slot limit runs through
	 * every loop in this class.
	 */
	double probToUseTargetsD[] = new double[4];
	boolean anyCheckedDistractors;
	double probToUseDistractorsD[] = new double[4];
	boolean firstTime = true;
	Rectangle area;
	Image bi;
	Graphics big;
	int h, w;
	/**
	 * Indexed [row][column]. Rows or columns above 50 would overflow these arrays.
	 */
	int theXCoordinates[][] = new int[50][50];
	int theYCoordinates[][] = new int[50][50];
	int theXCoordinatesCircular[] = new int[150];
	int theYCoordinatesCircular[] = new int[150];
	/**
	 * Stimulus codes: 0 to 3 pick a distractor image, and 10 to 13 pick target image code-10. Draw
	 * code tells the two apart by testing code < 4.
	 */
	int imageToShow[] = new int[250];

	// Some constants
	// The (X,Y) coordinates of the top left corner of the word presentation area
	static final int WORD_X = 100;
	static final int WORD_Y = 100;
	// The width and height of the word presentation area.
	static final int MAX_X = 1024;
	static final int MAX_Y = 675;
	// Center of screen
	static final int CENTER_X = 512;
	static final int CENTER_Y = 337;
	// The background (and erasing) color
	static final Color BACKGROUND = Color.white;
	// The color of the displayed words
	static final Color FOREGROUND = Color.black;

	public TrialPresenter() {
		// Set the colors
		setBackground(BACKGROUND);
		setForeground(FOREGROUND);
	}

	// Present a single word for the specified time.
	public void presentWord(String word, int presentationTime) {
		// Draw the word centered in the window
		Graphics g = getGraphics();
		showCenteredWord(g, word);
		g.dispose();
		try {
			// Wait for the specified time period
			java.lang.Thread.sleep(presentationTime);
		} catch (java.lang.InterruptedException ie) {
			System.out.println(ie + ": Something interrupted sleep() " +
					"in presentWord().");
		}
	}

	// Present a single word and return the time at which it was shown.
	public long presentTimedWord(String word) {
		Graphics g = getGraphics();
		showCenteredWord(g, word);
		g.dispose();
		return (System.currentTimeMillis());
	}

	public void showTargDistractors() {
		Graphics g = getGraphics();

		// The offscreen buffer is built on first use, not in the constructor, because createImage
		// needs a displayed canvas with a real size.
		if (firstTime) {
			Dimension d = getSize();
			w = d.width;
			h = d.height;
			area = new Rectangle(d);
			bi = createImage(w, h);
			big = bi.getGraphics();
			firstTime = false;
		}
		big.clearRect(0,0,MAX_X,MAX_Y);
		big.drawString("Targets", 170, 80);
		big.drawString("Distractors", 690, 80);
		for (int i=0; i<4; i++) {
			if (targetImages[i] != null) {
				// Four slots 50 pixels apart, centred on x=250. For example, i=0 gives 150 and i=3
				// gives 300.
				big.drawImage(targetImages[i].getImage(),250+50*(i-2),100,this); 
			}
			if (distractorImages[i] != null) {
				big.drawImage(distractorImages[i].getImage(),762+50*(i-2),100,this); 
			}
		}
		if (anyCheckedTargets) {
			big.drawString("Target weights", 120, 180);
		}
		if (anyCheckedDistractors) {
			big.drawString("Distractor weights", 640, 180);
		}
		for (int i=0; i<4; i++) {
			// Non-short-circuit &, so both sides are evaluated; the result matches && here.
			if (targetImages[i] != null & anyCheckedTargets) {
				// The weight is shown as a whole percent; for example, 0.25 is shown as 25.
				big.drawString(Integer.toString((int)(Math.round(probToUseTargetsD[i]*100.))),250+50*(i-2), 200);
			}
			if (distractorImages[i] != null & anyCheckedDistractors) {
				big.drawString(Integer.toString((int)(Math.round(probToUseDistractorsD[i]*100.))),762+50*(i-2), 200);
			}
		}
		big.drawString("Press 'f' for target present and 'j' for target absent", 400, 400);
		big.drawString("Press 'f' or 'j' to begin", 470, 500);
		// The text goes into the offscreen buffer; repaint makes paint copy it onto the screen.
		repaint();
		g.dispose();
	}

	// Present a full trial. targetPresent is 1 if targets should be placed
	//    among the distractors on this trial
	public long presentTrial(int targetPresent, int numTargets, int visible) {
		Graphics g = getGraphics();
		// Draw the display
		showDisplay(g, targetPresent, numTargets, visible); 
		g.dispose();
		// Mark the start of the timed section
		return (System.currentTimeMillis());
	}

	////////////////////////////////////////////////////////////////////
	// Grid stuff
	////////////////////////////////////////////////////////////////////

	// Draw the stimuli in a grid or a circle, depending on useCircular
	protected void showDisplay(Graphics g, int targetPresent, int numTargets, int visible) {
		if (firstTime) {
			Dimension d = getSize();
			w = d.width;
			h = d.height;
			area = new Rectangle(d);
			bi = createImage(w, h);
			big = bi.getGraphics();
			firstTime = false;
		}
		// Clears the fixed 1024x675 area rather than the measured canvas size.
		big.clearRect(0,0,MAX_X,MAX_Y);
		int indexToShow = 0;
		int endIndex;
		if (useCircular) {
			endIndex = numStimCircular;
		} else {
			endIndex = numRows*numCols;
		} 
		if (!anyCheckedDistractors) {
			// Starting at a random slot and cycling through the non-null images spreads
			// distractors evenly. With slots 0 and 2 set and a start of 1, the order is 2,0,2,0...
			// If every slot is null, the while loop never ends.
			int currImageToShow = (int)(Math.random()*4.);
			for (int i=0; i<endIndex; i++) {
				boolean foundImage = false;
				while (foundImage == false) {
					if (distractorImages[currImageToShow] == null) {
						if (++currImageToShow == 4) {currImageToShow = 0;} 
					} else {
						imageToShow[indexToShow] = currImageToShow;
						foundImage = true;
						++currImageToShow;
						++indexToShow;
						if (currImageToShow == 4) {currImageToShow = 0;} 
					}
				}
			}
		} else {
			// Find the last index with a nonzero weight
			int lastIndex = 0;
			for (int i=0; i<4; i++) {
				if (probToUseDistractorsD[i] > 0.) {
					lastIndex = i;
				}
			}
			// Assign the weighted number of elements for indices 0 to lastIndex - 1
			for (int i=0; i<lastIndex; i++) {
				// For 16 stimuli with weights 0.3 and 0.7, this gives round(4.8)=5 of slot 0, and
				// the rest (11) are slot 1. If the rounded counts add up to more than endIndex,
				// later loops write past endIndex.
				int nextEnd = (int)(Math.round(probToUseDistractorsD[i]*endIndex));
				for (int j=0; j<nextEnd; j++) {
					imageToShow[indexToShow] = i;
					++indexToShow;
				}
			}
			// The rest are lastIndex
			for (int j=indexToShow; j<endIndex; j++) {
				imageToShow[indexToShow] = lastIndex;
				++indexToShow;
			}
		}
		if (targetPresent == 1) {
			// Targets replace distractors from the start of the array
			if (!anyCheckedTargets) {
				// Same round-robin as for distractors, but the start is re-randomised for each
				// target. If every target slot is null, this loops forever.
				int targetIndex = 0;
				for (int j = 0; j<numTargets;j++) {
					int currImageToShow = (int)(Math.random()*4.);
					boolean foundImage = false;
					while (foundImage == false) {
						if (targetImages[currImageToShow] == null) {
							if (++currImageToShow == 4) {currImageToShow = 0;} 
						} else {
							imageToShow[targetIndex] = currImageToShow+10;
							foundImage = true;
							++currImageToShow;
							++targetIndex;
							if (currImageToShow == 4) {currImageToShow = 0;} 
						}
					}
				}
			} else {
				// Build a table of proportions to make things easier
				double probTable[] = new double[4];
				int currImageToShow = 0;
				probTable[0] = probToUseTargetsD[0];
				for (int i=1; i<4; i++) {
					probTable[i] = probTable[i-1] + probToUseTargetsD[i];
				}
				double randomNum;
				int targetIndex = 0;
				for (int j = 0; j<numTargets;j++) {
					// If the weights add up to less than 1 and no bin matches, the slot chosen for
					// the previous target is reused (slot 0 for the first).
					randomNum = Math.random();
					// Determine the bin randomNum fits best into from the table of proportions
					for (int i=0; i<4; i++) {
						if (randomNum < probTable[i]){
							currImageToShow = i;
							break;
						}
					}
					// Add target to the "imageToShow" array
					imageToShow[targetIndex] = currImageToShow+10;
					++targetIndex;
				}
			}
		}
		for (int i=0; i<endIndex; i++) {
		}
		// Shuffle the stimuli
		randomizeArray(imageToShow, endIndex);

		if (!useCircular) {
			// Draw the grid into the offscreen image
			int currDeltaX=0,currDeltaY=0,imageWidth,imageHeight,imageXCenter,imageYCenter; 
			for (int i = 0; i<numCols; i++) {
				for (int j = 0; j<numRows; j++) {
					// Add the designated amount of random jitter
					if (jitter > 0) {
						// The offset lies in [-jitter/2, jitter/2). For example, jitter 10 gives
						// -5 to 4. When jitter is 0, offsets from an earlier pass (or 0) are kept.
						currDeltaX = (int)(Math.random() * jitter) - (int)(jitter/2.);
						currDeltaY = (int)(Math.random() * jitter) - (int)(jitter/2.);
					}
					// The grid is read row by row, so cell (row j, column i) is index j*numCols+i.
					if (imageToShow[j*numCols+i]<4) {
						// getWidth returns -1 until the image is loaded, so poll until
						// a real width is available
						for (imageWidth = 0; imageWidth<1;) {
							imageWidth = distractorImages[imageToShow[j*numCols+i]].getImage().getWidth(this);
						}
						imageHeight = distractorImages[imageToShow[j*numCols+i]].getImage().getHeight(this);
						imageXCenter = (int)(imageWidth/2.);
						imageYCenter = (int)(imageHeight/2.);
						if (imageWidth >= 1) 
							if (visible == 1) {
								// Coordinates are cell centres, so half the image size is
								// subtracted to centre each image on its cell.
								big.drawImage(distractorImages[imageToShow[j*numCols+i]].getImage(), theXCoordinates[j][i] + currDeltaX - imageXCenter, theYCoordinates[j][i] + currDeltaY - imageYCenter, this);
							}
							else  {
								//drawing the images outside the range in order to not have even a shadow in the image
								big.drawImage(distractorImages[imageToShow[j*numCols+i]].getImage(), 2000, 2000, this);
							} 
					} else {
						for (imageWidth = 0; imageWidth<1;) {
							imageWidth = targetImages[imageToShow[j*numCols+i]-10].getImage().getWidth(this);
						}
						imageHeight = targetImages[imageToShow[j*numCols+i]-10].getImage().getHeight(this);
						imageXCenter = (int)(imageWidth/2.);
						imageYCenter = (int)(imageHeight/2.);
						if (imageWidth >= 1) 
							if (visible == 1) {
								big.drawImage(targetImages[imageToShow[j*numCols+i]-10].getImage(), theXCoordinates[j][i] + currDeltaX - imageXCenter, theYCoordinates[j][i] + currDeltaY - imageYCenter, this);
							}
							else {
								big.drawImage(targetImages[imageToShow[j*numCols+i]-10].getImage(), 2000, 2000, this);
							}
					}
				}
			}
		} else {
			// The circle is rebuilt on every trial, so each trial starts at a new random angle.
			setupXYCoordinatesCircular();
			// Show in a circular pattern			
			int currDeltaX=0,currDeltaY=0,imageWidth,imageHeight,imageXCenter,imageYCenter; 
			for (int i = 0; i<numStimCircular; i++) {
					// Add the designated amount of random jitter
					if (jitter > 0) {
						currDeltaX = (int)(Math.random() * jitter) - (int)(jitter/2.);
						currDeltaY = (int)(Math.random() * jitter) - (int)(jitter/2.);
					}
					if (imageToShow[i]<4) {
						// getWidth returns -1 until the image is loaded, so poll until
						// a real width is available
						for (imageWidth = 0; imageWidth<1;) {
							imageWidth = distractorImages[imageToShow[i]].getImage().getWidth(this);
						}
						imageHeight = distractorImages[imageToShow[i]].getImage().getHeight(this);
						imageXCenter = (int)(imageWidth/2.);
						imageYCenter = (int)(imageHeight/2.);
						if (imageWidth >= 1) 
							if (visible == 1) {
								big.drawImage(distractorImages[imageToShow[i]].getImage(), theXCoordinatesCircular[i] + currDeltaX - imageXCenter, theYCoordinatesCircular[i] + currDeltaY - imageYCenter, this);
							}
							else  {
								big.drawImage(distractorImages[imageToShow[i]].getImage(), 2000, 2000, this);
							} 
					} else {
						for (imageWidth = 0; imageWidth<1;) {
							imageWidth = targetImages[imageToShow[i]-10].getImage().getWidth(this);
						}
						imageHeight = targetImages[imageToShow[i]-10].getImage().getHeight(this);
						imageXCenter = (int)(imageWidth/2.);
						imageYCenter = (int)(imageHeight/2.);
						if (imageWidth >= 1) 
							if (visible == 1) {
								big.drawImage(targetImages[imageToShow[i]-10].getImage(), theXCoordinatesCircular[i] + currDeltaX - imageXCenter, theYCoordinatesCircular[i] + currDeltaY - imageYCenter, this);
							}
							else {
								big.drawImage(targetImages[imageToShow[i]-10].getImage(), 2000, 2000, this);
							}
					}
			}
		}
		// Invisible trials end with a cleared buffer, so a later repaint shows a blank screen.
		if (visible == 1) {
			repaint();
		} else {
			big.clearRect(0,0,MAX_X,MAX_Y);
		}
	}

	public void setupXYCoordinates() {
		// Setup the x,y coordinate grid
		for (int i = 0; i<numCols; i++) {
			for (int j = 0; j<numRows; j++) {
				// Columns are placed symmetrically about CENTER_X. For example, 4 columns with a
				// spacing of 100 give 362, 462, 562, 662.
				theXCoordinates[j][i] = CENTER_X+(int)(xSeparation*(i-(numCols-1.)/2.));
				theYCoordinates[j][i] = CENTER_Y+(int)(ySeparation*(j-(numRows-1.)/2.));
			}
		}

	}

	public void setupXYCoordinatesCircular() {
		// Setup the circle coordinates, starting from a random angle
		double currTheta = Math.random() * 360.;
		// Stimuli are spaced equally around the circle. numStimCircular must be greater than 0 and
		// at most 150.
		double deltaTheta = 360./numStimCircular;
		for (int i=0; i<numStimCircular; i++) {
			// Positions are centres on the ring about the fixation cross; drawing centres each
			// image on its position.
			theXCoordinatesCircular[i] = CENTER_X+(int)(Math.cos(currTheta*Math.PI/180.)*circularRadius);
			theYCoordinatesCircular[i] = CENTER_Y+(int)(Math.sin(currTheta*Math.PI/180.)*circularRadius);
			currTheta += deltaTheta;
		}

	}

	// Change the number of rows in the display
	public void changeNumberOfRows(int newRows) {
		// Grid positions are recomputed here, but a change of separation does not recompute them.
		// Set the separations before rows or columns so the new spacing takes effect.
		numRows = newRows;
		setupXYCoordinates();
	}

	// Change the number of columns in the display
	public void changeNumberOfCols(int newCols) {
		numCols = newCols;
		setupXYCoordinates();
	}

	// Change the amount of jitter in the display
	public void changeJitter(int newJitter) {
		jitter = newJitter;
	}

	public void changeXSeparation(int newDX) {
		xSeparation = newDX;
	}

	public void changeYSeparation(int newDY) {
		ySeparation = newDY;
	}

	public void addImages(ImageIcon[] addTargets, ImageIcon[] addDistractors) {
		targetImages = addTargets;
		distractorImages = addDistractors;
	}

	public void changeNumStimCircular(int newVal) {
		numStimCircular = newVal;
		setupXYCoordinatesCircular();
	}

	public void changeCircularRadius(int newVal) {
		circularRadius = newVal;
		setupXYCoordinatesCircular();
	}

	public void changeUseCircular(boolean newVal) {
		useCircular = newVal;
	}

	public void updateProbabilities(boolean anyCheckedTargets, double probToUseTargetsD[], boolean anyCheckedDistractors, double probToUseDistractorsD[]) {
		this.anyCheckedTargets = anyCheckedTargets;
		// The caller's arrays are stored by reference, so later changes by the caller affect the
		// next trial.
		this.probToUseTargetsD = probToUseTargetsD;
		this.anyCheckedDistractors = anyCheckedDistractors;
		this.probToUseDistractorsD = probToUseDistractorsD;
	}

	void randomizeArray(int[] a, int endIndex) {
		int tmp=0, randIndex=0;
		for (int i=0; i<endIndex; i++) {
			tmp = a[i];
			// Each position swaps with any index in range. This shuffles, but not with equal
			// probability for every order.
			randIndex = (int)(Math.random()*endIndex);
			a[i] = a[randIndex];
			a[randIndex] = tmp;
		}
	}

	////////////////////////////////////////////////////////////////////
	// 
	// Word stuff
	//
	////////////////////////////////////////////////////////////////////

	public void paint(Graphics g) {
		//Complete the drawing
		if (bi != null) {
			g.drawImage(bi,0,0,this);
			// Fixation cross
			if (useCircular) {
				int xCrossSize = 5;
				g.drawLine(CENTER_X-xCrossSize,CENTER_Y,CENTER_X+xCrossSize,CENTER_Y);
				g.drawLine(CENTER_X,CENTER_Y-xCrossSize,CENTER_X,CENTER_Y+xCrossSize);
			}
		}
	}

	/**
	 * Skipping the default clear-then-paint avoids flicker, because the buffer covers the whole
	 * canvas.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	// Draw a word in the top left-hand corner
	protected void showWord(Graphics g, String word) {
		g.setFont(presenterFont);
		g.drawString(word, TrialPresenter.WORD_X, TrialPresenter.WORD_Y);
	}

	protected void showCenteredWord(Graphics g, String word) {
		if (presenterFont == null) {
			presenterFont = new Font("Times", Font.BOLD, 18);
		}
		FontMetrics fm = getFontMetrics(presenterFont);
		int wordHeight = fm.getAscent();
		int wordWidth = fm.stringWidth(word);
		// Center the words
		int wordX = (MAX_X-wordWidth)/2;
		int wordY = (MAX_Y-wordHeight)/2+wordHeight;
		// A word wider than the area gives a negative x, which falls back to the left edge.
		if (wordX < 0 || wordX > MAX_X) wordX = 0;
		if (wordY < 0 || wordY > MAX_Y) wordY = 0;
		g.setFont(presenterFont);
		g.drawString(word, wordX, wordY);
	}

	// Clear the entire presentation area
	protected void clearPresenter(Graphics g) {
		g.clearRect(0, 0, TrialPresenter.MAX_X, TrialPresenter.MAX_Y);
	}

	// Clear the entire presentation area
	public void clearPresenter() {
		Graphics g = getGraphics();
		this.setBackground(TrialPresenter.BACKGROUND);
		clearPresenter(g);
		g.dispose();
	}

	// Sleep for the given number of milliseconds
	protected void pause(long millis) {
		try {
			java.lang.Thread.sleep(millis);
		} catch (java.lang.InterruptedException ie) {
		}
	}

	// Wait in between words.
	protected void pauseBetweenWords() {
		try {
			java.lang.Thread.sleep(500); // Wait for 0.5 seconds
		} catch (java.lang.InterruptedException ie) {
		}
	}

	// Min and preferred sizes are both 1024x675.
	public Dimension minimumSize() {
		return new Dimension(MAX_X, MAX_Y);
	}

	public Dimension preferredSize() {
		return minimumSize();
	}
}
