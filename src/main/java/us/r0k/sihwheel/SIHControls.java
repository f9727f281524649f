/*
 * A panel of buttons and a text field edits four drawing settings: intensity, tile width, a rings
 * flag and a bitmask of colour augments. After each effective change it passes all of them to
 * SIHwheel.paintingCanvas.redraw. Buttons report their labels as action commands, so
 * actionPerformed dispatches on label text, while the field reports "iText". The last-value fields
 * catch clicks that change nothing and return before the redraw, and updateIntensity clamps
 * intensity and rewrites the field.
 */
package us.r0k.sihwheel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

class SIHControls extends JPanel implements ActionListener {

	private JTextField intensity;
	/**
	 * The size buttons keep tile width within 10 to 15; lastTileWidth starts at -1 so the first
	 * press always counts as a change.
	 */
	private int tileWidth = 12, lastTileWidth = -1;
	/**
	 * myInt is one above the number shown: 0 shows "0", 1 shows "0.5" and n of 2 or more shows
	 * n-1, so 56 matches the field's initial "55". Augment bits are 8 cyan, 4 blue, 2 magenta, 1
	 * red and 0x40 green, and 0x9 matches the C and R toggles starting selected.
	 */
	private int myInt = 56, lastInt = 56, augments = 0x9, lastAugments = 0x9;
	private boolean rings = true;
	private int myMaxI = 64;
	private JToggleButton cBut = new JToggleButton("C",true);
	private JToggleButton bBut = new JToggleButton("B",false);
	private JToggleButton mBut = new JToggleButton("M",false);
	private JToggleButton rBut = new JToggleButton("R",true);
	private JToggleButton gBut = new JToggleButton("-G",false);

	private Color bgc = new Color(20,20,20),
				  but_fgc = new Color(160,164,176),
				  acCol = new Color(40,240,240),
				  abCol = new Color(80,80,255),
				  amCol = new Color(240,40,240),
				  arCol = new Color(240,40,40),
				  ngCol = new Color(40,240,40);

	public SIHControls(){
		setForeground(Color.darkGray);
		setBackground(bgc);
		setLayout(new FlowLayout(FlowLayout.CENTER,3,3));
		setBorder(BorderFactory.createLineBorder(Color.black, 2));

		// maximum intensity of the painting canvas
		myMaxI = 75;

		JButton b = new JButton("-i");
		b.setForeground(but_fgc);b.setBackground(bgc);
		b.setToolTipText("lower intensity");
		b.addActionListener(this);
		add(b);

		intensity = new JTextField("55",3);
		intensity.setForeground(Color.white);
		intensity.setBackground(Color.darkGray);
		intensity.setCaretColor(Color.lightGray);
		// Because of the one-step offset, the highest stored value 75 shows as 74.
		intensity.setToolTipText("change intensity (0 to "+Integer.toString(myMaxI-1)+")");
		intensity.setActionCommand("iText");
		intensity.addActionListener(this);
		add(intensity);

		b = new JButton("+i");
		b.setForeground(but_fgc);b.setBackground(bgc);
		b.setToolTipText("raise intensity");
		b.addActionListener(this);
		add(b);

		add(new JLabel("   "));

		b = new JButton("-");
		b.setForeground(but_fgc);b.setBackground(bgc);
		b.setToolTipText("make wheel smaller");
		b.addActionListener(this);
		add(b);

		JToggleButton ringsBut = new JToggleButton("Rings",true);
		ringsBut.setForeground(but_fgc);ringsBut.setBackground(bgc);
		ringsBut.setToolTipText("toggle delineating saturation rings");
		ringsBut.addActionListener(this);
		add(ringsBut);

		b = new JButton("+");
		b.setForeground(but_fgc);b.setBackground(bgc);
		b.setToolTipText("make wheel bigger");
		b.addActionListener(this);
		add(b);

		add(new JLabel("   "));

		cBut.setForeground(acCol);cBut.setBackground(bgc);
		cBut.setToolTipText("toggle 10 or 12 cyan arcs");
		cBut.addActionListener(this);
		add(cBut);
		bBut.setForeground(but_fgc);bBut.setBackground(bgc);
		bBut.setToolTipText("toggle 10 or 12 blue arcs");
		bBut.addActionListener(this);
		add(bBut);
		mBut.setForeground(but_fgc);mBut.setBackground(bgc);
		mBut.setToolTipText("toggle 10 or 12 magenta arcs");
		mBut.addActionListener(this);
		add(mBut);
		rBut.setForeground(arCol);rBut.setBackground(bgc);
		rBut.setToolTipText("toggle 10 or 12 red arcs");
		rBut.addActionListener(this);
		add(rBut);

		gBut.setForeground(but_fgc);gBut.setBackground(bgc);
		gBut.setToolTipText("lower/raise visual span of green");
		gBut.addActionListener(this);
		add(gBut);

	}

	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		if(cmd.equals("+i")){
			myInt++;
			if(myInt > myMaxI){
				myInt = myMaxI;
			}
			// A false result means the clamped value equals the last one, as when "+i" is pressed
			// at the maximum, and the redraw is skipped.
			if(!updateIntensity(myInt)){
				return;
			}
		}
		else if(cmd.equals("-i")){
			myInt--;
			if(myInt < 0){
				myInt = 0;
			}
			if(!updateIntensity(myInt)){
				return;
			}
		}
		else if(cmd.equals("Rings")){
			// Rings and the augment toggles always reach the redraw.
			rings = !rings;
		}
		else if(cmd.equals("+")){
			tileWidth++;
			if(tileWidth > 15){
				tileWidth = 15;
			}
			// E.g. at 15 another "+" stays at 15, matches lastTileWidth and skips the redraw.
			if (tileWidth == lastTileWidth){
				return;
			}
			lastTileWidth = tileWidth;
		}
		else if(cmd.equals("-")){
			tileWidth--;
			if(tileWidth < 10){
				tileWidth = 10;
			}
			if (tileWidth == lastTileWidth){
				return;
			}
			lastTileWidth = tileWidth;
		}
		else if(cmd.equals("C")){
			// XOR flips one bit, e.g. 0x9 ^ 8 leaves 0x1, so cyan goes off and red stays on.
			augments ^= 8;
		}
		else if(cmd.equals("B")){
			augments ^= 4;
		}
		else if(cmd.equals("M")){
			augments ^= 2;
		}
		else if(cmd.equals("R")){
			augments ^= 1;
		}
		else if(cmd.equals("-G")){
			augments ^= 0x40;
		}
		else if(cmd.equals("iText")){
			String iText = intensity.getText();
			iText = iText.trim();
			// "0" maps to 0, the half forms to 1 and any integer n to n+1, so typing "40" stores
			// 41 and shows "40" again, while "200" stores 201 and is clamped to 75.
			if(iText.equals("0")){
				myInt = 0;
			}
			else if( iText.equals("0.5") || iText.equals("1/2") || iText.equals(".5") || iText.equals(".50")){
				myInt = 1;
			}
			else{
				try{
					myInt = Integer.parseInt(iText)+1;
				}
				catch(NumberFormatException ex){
					// Text that fails to parse reverts to lastInt; updateIntensity then rewrites
					// the field with that value and returns false, so there is no redraw.
					myInt = lastInt;
				}
			}
			if(!updateIntensity(myInt)){
				return;
			}
		}
		//===================================================== if augments changed ==========================================
		if(augments != lastAugments){
			if((augments & 8) == 8){
				cBut.setForeground(acCol);
			}
			else{
				cBut.setForeground(but_fgc);
			}
			if((augments & 4) == 4){
				bBut.setForeground(abCol);
			}
			else{
				bBut.setForeground(but_fgc);
			}
			if((augments & 2) == 2){
				mBut.setForeground(amCol);
			}
			else{
				mBut.setForeground(but_fgc);
			}
			if((augments & 1) == 1){
				rBut.setForeground(arCol);
			}
			else{
				rBut.setForeground(but_fgc);
			}
			if((augments & 0x40) == 0x40){
				gBut.setForeground(ngCol);
			}
			else{
				gBut.setForeground(but_fgc);
			}
			lastAugments = augments;
		}
		// Every path that reaches here sends all four current settings, not only the one that
		// changed.
		SIHwheel.paintingCanvas.redraw(myInt,tileWidth,augments,rings);
	}

	// update myInt and intensity box for the value you pass
	public boolean updateIntensity(int value){
		// Clamps to 0 through myMaxI, so negative input shows "0".
		boolean updated = true;
		if(value < 0){
			value = 0;
		}
		else if(value > myMaxI){
			value = myMaxI;
		}
		// A value equal to the last accepted one counts as no change, yet the field is still
		// rewritten below.
		if (value == lastInt){
			updated = false;
		}
		myInt = value;
		lastInt = myInt;
		if(myInt < 2){
			if(myInt == 0){
				intensity.setText("0");
			}
			else{
				intensity.setText("0.5");
			}
		}
		else{
			intensity.setText(Integer.toString(myInt-1));
		}
		return updated;
	}

}
