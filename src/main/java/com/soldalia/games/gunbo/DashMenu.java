package com.soldalia.games.gunbo;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DashMenu
{
	DashFont font = null;

	int px,py,dx,dy;

	int bgColor = 0;
	int borderColor = 0;
	int selectColor = 0;

	int currItem = 0;

	Vector menuItems = new Vector( 2, 1 );

	public DashMenu(AEERect r, int borderClr, int bgClr, DashFont f )
	{
		font = f;

		px = r.x;
		py = r.y;
		dx = r.dx;
		dy = r.dy;

		bgColor = bgClr;
		borderColor = borderClr;
		selectColor = borderColor;
	}

	/**
	 * Up and 2 move up, and down and 8 move down, both wrapping around. Left, right and
	 * select go to the selected item, with 4, 6 and 5 acting as them; other keys are ignored.
	 * Returns -1 unless the item reports an ID.
	 */
	public int HandleAction( int key )
	{
		int result = -1;
		switch( key )
		{
		case DashEngine.KEY_UP:
		case DashEngine.KEY_2:
			{
				currItem --;
				if (currItem < 0) currItem = menuItems.size() - 1;
			}
			break;

		case DashEngine.KEY_DOWN:
		case DashEngine.KEY_8:
			{
				currItem ++;
				if( currItem == menuItems.size() ) currItem = 0;
			}
			break;

		case DashEngine.KEY_LEFT:
		case DashEngine.KEY_RIGHT:
		case DashEngine.KEY_SELECT:
		case DashEngine.KEY_4:
		case DashEngine.KEY_5:
		case DashEngine.KEY_6:
			{
				// At least one item must exist, or elementAt throws.
				DashMenuItem item = (DashMenuItem)menuItems.elementAt( currItem );

				// map the alternate keys onto the item's left, right and select actions
				switch (key)
				{
				case DashEngine.KEY_4:
					key = DashEngine.KEY_LEFT;
					break;

				case DashEngine.KEY_6:
					key = DashEngine.KEY_RIGHT;
					break;

				case DashEngine.KEY_5:
					key = DashEngine.KEY_SELECT;
					break;
				}

				result = item.HandleAction(key);
			}
			break;


			default:
				break;
		}

		return result;
	}

	public void addItem(String item, int ID) {
		addMenuItem(new DashMenuItem(item, ID , this.dx, font));
	}

	public void addMenuItem(DashMenuItem newItem) {
		menuItems.addElement(newItem);
	}

	public void draw(Graphics gr, int align)
	{
		int oldClipX = gr.getClipX();
		int oldClipY = gr.getClipY();
		int oldClipW = gr.getClipWidth();
		int oldClipH = gr.getClipHeight();
		int oldColor = gr.getColor();

		int totalHeight = 0;
		int scrollY = 0;
		int padding = 0;
		int currItemSize = 0;

		for (int i = 0; i < menuItems.size(); ++i) {
			if (i == currItem) {
				currItemSize = ((DashMenuItem)menuItems.elementAt(i)).getHeight();
				padding = totalHeight;
			}
			totalHeight += ((DashMenuItem)menuItems.elementAt(i)).getHeight();
		}

		// scroll to keep the selected item centered when the list is taller than the menu
		if (((currItemSize / 2) + padding) >= (dy / 2) && (totalHeight >= dy)) {
			if (((currItemSize / 2) + padding) > (totalHeight - (dy / 2))) {
				scrollY = (totalHeight - dy);
			}
			else {
				scrollY = padding - ((dy / 2) - (currItemSize / 2));
			}
		}
		else {
			scrollY = 0;
		}

		// draw the background
		if (bgColor != 0xff00ff) {
			gr.setColor(bgColor);
			gr.fillRect(px, py, dx, dy);
		}

		int menuItemX = px;

		if ((align & Graphics.HCENTER) != 0) {
			menuItemX += dx / 2;
		}
		if ((align & Graphics.RIGHT) != 0) {
			menuItemX += dx;
		}

		// menu item drawing
		gr.clipRect(px, py, dx, dy);

		int shift = -scrollY;
		for (int i = 0; i < menuItems.size(); ++i) {
			// don't draw anything outside of the menu
			DashMenuItem menuItem = ((DashMenuItem)menuItems.elementAt(i));
			// Skipped items still advance shift so that the later items stay in place.
			if (shift + menuItem.getHeight() < 0 || shift > py + dy) {
				shift += menuItem.getHeight();
				continue;
			}
			if (i == currItem && selectColor != 0xff00ff) {
				gr.setColor(selectColor);
				// highlight the selected item
				gr.fillRect(px, py + shift, dx, menuItem.getHeight());
			}
			// The 2-pixel offset matches the padding counted in each item's height.
			menuItem.draw(gr, menuItemX, py + shift + 2, align);
			if (i == currItem && menuItem.hasOptions()) {
				font.drawString(gr, "<", px, menuItem.getHeight()/2 + py + shift, Graphics.LEFT|Graphics.VCENTER);
				font.drawString(gr, ">", px+dx, menuItem.getHeight()/2 + py + shift, Graphics.RIGHT|Graphics.VCENTER);
			}

			shift += menuItem.getHeight();
		}

		// The clip and color are restored so that menu drawing leaves the caller's Graphics state
		// as it was.
		gr.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		gr.setColor(oldColor);
	}

	int getSelectedItem() {
		return currItem;
	}

	/**
	 * Out-of-range values wrap: negative goes to the last item, too large goes to the first.
	 */
	void setSelectedItem(int item) {
		currItem = item;
		if (currItem < 0) {
			currItem = menuItems.size() - 1;
		}

		if (currItem >= menuItems.size()) {
			currItem = 0;
		}
	}

	public void shift( int dx, int dy )
	{
		// Only the position moves; the size stays the same.
		px += dx;
		py += dy;

	}

}
