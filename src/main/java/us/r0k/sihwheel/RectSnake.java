/*
 * Hands out fixed-size cells, one per getNext call, that cover the rectangle's whole-cell grid in
 * a clockwise inward spiral. The walk keeps its position in p, the still-unvisited bounds in now,
 * the heading in direction and the cells left in elementCount. Once the count runs out, the next
 * call restarts the spiral from the corner.
 */
package us.r0k.sihwheel;

import java.awt.Point;
import java.awt.Rectangle;

class RectSnake extends Rectangle {

	/**
	 * direction: 0 east, 1 south, 2 west, 3 north.
	 */
	private int incX, incY, direction, elementCount;
	
	private Rectangle now = new Rectangle();
	private Point p = new Point();
	
	// generates incX*incY cells spiraling clockwise inward from the NW corner of the rectangle
	RectSnake(int x, int y, int width, int height, int incX, int incY){
		if(width < 1){
			width = 1;
		}
		if(height < 1){
			height = 1;
		}
		if(incX < 1){
			incX = 1;
		}
		if(incY < 1){
			incY = 1;
		}
		if(incX > width){
			incX = width;
		}
		if(incY > height){
			incY = height;
		}
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.incX = incX;
		this.incY = incY;
		reset();
	}

	public void reset(){
		// Partial cells are dropped, e.g. 11x6 with steps 2x2 walks 10x6, 5*3 = 15 cells.
		now.setBounds(x, y, width/incX*incX, height/incY*incY);
		elementCount = (width/incX)*(height/incY);
		// Starting one step west makes the first eastward move land on the corner cell.
		p.x = x-incX;
		p.y = y;
		direction = 0;
	}
	
	public void getNext(Rectangle next){
		if(elementCount <= 0){
			reset();
		}
		if(next == null){
			next = new Rectangle();
		}
		switch(direction){
		case 0:
			p.x += incX;
			// Trace for a 3x2 walk with unit steps: (0,0), (1,0) and (2,0); the next east step
			// overshoots and turns south to (2,1), then the walk goes west to (1,1) and (0,1).
			if(p.x >= now.x+now.width){
				p.x -= incX;
				direction++;
				p.y += incY;
			}
			break;
		case 1:
			p.y += incY;
			if(p.y >= now.y+now.height){
				p.y -= incY;
				direction++;
				p.x -= incX;
			}
			break;
		case 2:
			p.x -= incX;
			if(p.x < now.x){
				p.x += incX;
				direction++;
				p.y -= incY;
				// Moving now down marks the top row visited, so the northward leg stops beneath
				// it.
				now.y += incY;
			}
			break;
		case 3:
			p.y -= incY;
			if(p.y < now.y){
				p.y += incY;
				direction = 0;
				p.x += incX;
				now.x += incX;
				// With now.y already moved down one row, shrinking by two steps pulls the right
				// and bottom edges in by one cell each.
				now.width -= incX*2;
				now.height -= incY*2;
			}
			break;
		}
		next.setBounds(p.x, p.y, incX, incY);
		elementCount--;
	}

}
