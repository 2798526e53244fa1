package com.soldalia.games.gunbo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Class: SideScrollingWorldTileBuffer
 * Used to buffer a part of a SideScrollingWorld for display.
 */
class SideScrollingWorldTileBuffer 
{
    /**
     * Source rectangle of the main blit, recomputed on every Draw call.
     */
    private int dx;
    private int dy;
    private int x;
    private int y;

	protected SideScrollingWorld m_pWorld;

	protected SideScrollingTile[] m_pTiles;
    protected int m_pTilesLength;
	protected DashImage m_pTileTextures;
    protected int m_tileSize; // Size of IMG in pixels
    protected int m_pixBuff_w;
    protected int m_pixBuff_h;
	/**
	 * Buffer tile slot that holds world tile (m_world_x, m_world_y). The buffer is circular, so
	 * the slot moves instead of the pixels being copied.
	 */
	protected int m_pbo_x;
	protected int m_pbo_y;
	protected int m_world_x;
	protected int m_world_y;
    
    Image m_buffer;
    Graphics bg;
    
    
    public SideScrollingWorldTileBuffer (SideScrollingWorld pWorld)
    {
        m_pWorld = pWorld;
        m_pTiles = pWorld.m_tiles;
        m_pTilesLength = pWorld.m_tiles.length;
        m_pTileTextures = pWorld.m_tileTextures;
        m_tileSize = pWorld.m_tileSize;
        // Example: a 176 px view with 16 px tiles gives 11 + 2 = 13 buffer columns, or 208 px.
        m_pixBuff_w = (pWorld.m_viewArea.dx/m_tileSize) + 2;	// One extra tile to left/right/above/below
        m_pixBuff_h = (pWorld.m_viewArea.dy/m_tileSize) + 2;	// etc.
        m_pbo_x = 0;
        m_pbo_y = 0;
        
        m_world_x = 0;
        m_world_y = 0;
        
        m_buffer = Image.createImage(m_pixBuff_w*m_tileSize, m_pixBuff_h*m_tileSize);
	bg = m_buffer.getGraphics();
        setNewCam(0,0,true); /* Draw the buffer to prime our circular buffer stuffage :D */
    }
    
    /**
     * Copies the circular buffer to the screen in up to four blits, because the camera's top-left
     * tile can sit anywhere in the buffer. X and Y shift everything by the sub-tile scroll offset.
     */
    void Draw (Graphics g, AEERect toArea, int camX, int camY)
    {
        //x,y, w, h are calculated here :)
        int X = camX%m_tileSize;
        int Y = camY%m_tileSize;
        
        x = m_pbo_x*m_tileSize;
        y = m_pbo_y*m_tileSize;
        
        // Example with 13 columns of 16 px and m_pbo_x 3: x = 48 and dx = 160. Buffer columns
        // 48..207 go to the screen's left, and columns 0..47 follow 160 px further right.
        dx = ((m_pixBuff_w- m_pbo_x)*m_tileSize);
        dy = ((m_pixBuff_h- m_pbo_y)*m_tileSize);
        
        //draw bottom right part of buffer to top left of screen
        DashImage.drawImage(g, m_buffer, toArea.x - X, toArea.y - Y, x, y, dx, dy, Graphics.TOP | Graphics.LEFT);
        
            // If x is greater than zero (thus we've scrolled past the first column of tiles)
            // then we have to blit two areas of the buffer to repaint the entire area of the screen.
            if (x > 0) {
                // Buffer columns before m_pbo_x hold the tiles that lie right of the wrap point.
                AEERect srcSquare = new AEERect();
                //draw bottom left part of buffer to top right of screen
                srcSquare.dx = ((m_pixBuff_w*m_tileSize)-dx);
                srcSquare.dy = dy;
                srcSquare.y = y;
                DashImage.drawImage(g, m_buffer, toArea.x+dx - X, toArea.y - Y, srcSquare.x, srcSquare.y, srcSquare.dx, srcSquare.dy, Graphics.TOP | Graphics.LEFT);
            }
            // Buffer rows before m_pbo_y hold the tiles below the wrap point.
            if (y > 0) {
                AEERect srcSquare = new AEERect();
                //draw top right part of buffer to bottom left of screen
                srcSquare.dx = dx;
                srcSquare.dy = ((m_pixBuff_h*m_tileSize)-dy);
                srcSquare.x = x;
                
                DashImage.drawImage(g, m_buffer, toArea.x - X, toArea.y+dy - Y, srcSquare.x, srcSquare.y,  srcSquare.dx, srcSquare.dy, Graphics.TOP | Graphics.LEFT);
            }
            // The block before both wrap points lands at the screen's bottom right.
            if ((x > 0) && (y > 0)) {
                AEERect srcSquare = new AEERect();
                //draw top left part of buffer to bottom right part of the screen
                srcSquare.dx = ((m_pixBuff_w*m_tileSize)-dx);
                srcSquare.dy = ((m_pixBuff_h*m_tileSize)-dy);
                
                DashImage.drawImage(g, m_buffer, toArea.x+dx - X, toArea.y+dy - Y,  srcSquare.x, srcSquare.y,  srcSquare.dx, srcSquare.dy, Graphics.TOP | Graphics.LEFT);
            }
    }
    
    public void  setNewCam(int camX, int camY) {setNewCam(camX, camY, false);}
    
    /**
     * Moves the buffer's window to the tile holding (camX, camY) and draws only the tiles that
     * scrolled into view. A full repaint happens when forced or when the move is a whole buffer or
     * more.
     */
    public void  setNewCam (int camX, int camY, boolean bForceRedraw)
    {
        boolean mustRedraw = bForceRedraw;
        int newCam_x = camX/m_tileSize;
        int newCam_y = camY/m_tileSize;
        
        // If far enough offset in X or Y, then we need to just update everything!! :(
        if( Math.abs(newCam_x - m_world_x) >= m_pixBuff_w || Math.abs(newCam_y-m_world_y) >= m_pixBuff_h )
		mustRedraw = true;
        
	// A full repaint resets the slot origin to 0,0, so buffer slot (j, k) holds world tile
	// (m_world_x + j, m_world_y + k).
	if( mustRedraw )
	{
            int Y, X, TOHERE;
            m_pbo_x = m_pbo_y = 0;
            m_world_x = newCam_x;
            m_world_y = newCam_y;
            for(int k = m_pbo_x; k < m_pixBuff_h; k++)
            {
                Y = (m_pbo_y+k)*m_tileSize;
                TOHERE = (m_world_y + k)*m_pWorld.m_worldW;
                for(int j = m_pbo_y; j < m_pixBuff_w; j++)
                {
                    // Tiles are stored row by row, m_worldW per row. Out-of-range indexes and
                    // image indexes are painted black instead of drawn.
                    int index = TOHERE + (m_world_x+j);	// Index in Tile array		
                    X = (m_pbo_x + j) * m_tileSize;
                    // We check for bad tile values because sometimes they're not defined!
                    if(index < m_pTilesLength && m_pTiles[index].imgIndex <=m_pTileTextures.getNumFrames())
                        m_pTileTextures.draw(bg, X, Y, m_pTiles[index].imgIndex, Graphics.TOP | Graphics.LEFT);
                    else{
                        bg.setColor(0x00000000);
                        bg.fillRect(X, Y, m_tileSize, m_tileSize);
                    }
                    
                    
                }
            }
        }
        else
        {
            // Every pass below works from the old m_world and m_pbo values; they are replaced only
            // after all drawing is done.
            int cam_x = newCam_x - m_world_x;
            int cam_y = newCam_y - m_world_y;
            
            // One wrap is enough here: reaching this branch means the move is smaller than the
            // buffer in both axes. Example: width 13, m_pbo_x 12, cam_x 2 gives 14, which wraps to
            // 1.
            int pbo_x = m_pbo_x + cam_x;	// New PBO X (circularly adjusted)
            if( pbo_x < 0 ) pbo_x += m_pixBuff_w;			
            if( pbo_x >= m_pixBuff_w ) pbo_x -= m_pixBuff_w;
            
            int pbo_y = m_pbo_y + cam_y;	// New PBO Y (circularly adjusted)
            if( pbo_y < 0 ) pbo_y += m_pixBuff_h;			
            if( pbo_y >= m_pixBuff_h ) pbo_y -= m_pixBuff_h;
            
            
            //rows scrolled into view in y direction
            if(cam_y != 0)
            {
                int TLX = m_world_x;	// Ideal position starting X world coordinate
                int TLY= m_world_y+m_pixBuff_h;	// Bottom Row			
                
                // Scrolling up: the new rows lie above the old top row
                if(cam_y<0)	TLY = m_world_y + cam_y;
                
                int X, Y;
                int index;
                int TOHERE;
                
                // Scrolling down, the new rows reuse the slots of the rows that left at the top,
                // starting at the old m_pbo_y. Example: with 10 rows, slot 0 receives world row
                // m_world_y + 10.
                int TR_pbo_y = m_pbo_y;
                int TR_pbo_x = m_pbo_x;
                
                // Swap m_pbo.y to add to bottom or top (sliding window)
                if(cam_y<0)
					TR_pbo_y = pbo_y;
                
                for(int i = 0; i < Math.abs(cam_y); i++)
                {
                    Y = ((TR_pbo_y+i)%m_pixBuff_h) * m_tileSize;					
                    TOHERE = (TLY+i) * m_pWorld.m_worldW;
                    for(int j = 0; j < m_pixBuff_w; j++)
                    {
                        index = TOHERE + (TLX+j);
                        X = ((TR_pbo_x + j) % m_pixBuff_w) * m_tileSize;
                        if(index < m_pTilesLength && m_pTiles[index].imgIndex <=m_pTileTextures.getNumFrames())
                            m_pTileTextures.draw(bg, X, Y, m_pTiles[index].imgIndex, Graphics.TOP | Graphics.LEFT);
                        else{
                            bg.setColor(0x00000000);
                            bg.fillRect(X, Y, m_tileSize, m_tileSize);
                        }
                    }
                }
            }	
            //columns scrolled into view in x direction
            if(cam_x != 0)
            {
                // This pass spans the old row range. Its first cam_y rows therefore write old
                // world rows into slots that now hold new rows; the corner pass below redraws
                // them.
                int TOP = m_world_y;
                int LEFT = m_world_x+m_pixBuff_w;	// Right Column			
                
                // Scrolling left: the new columns lie left of the old first column
                if(cam_x<0)	LEFT = m_world_x + cam_x;
                
                int X, Y;
                int USEPBOY = m_pbo_y;
                int USEPBOX = m_pbo_x;
                
                if(cam_x < 0)
					USEPBOX = pbo_x;
                
                for(int i = 0; i < m_pixBuff_h; i++)
                {
                    Y = ((USEPBOY+i)%m_pixBuff_h) * m_tileSize;	// Get Y coord, will be same each run
                    int TOHERE = (TOP+i) * m_pWorld.m_worldW;
                    for(int j = 0; j < Math.abs(cam_x); j++)
                    {
                        int index = TOHERE + (LEFT + j);
                        X = ((USEPBOX + j) % m_pixBuff_w) * m_tileSize;
                        if(index < m_pTilesLength && m_pTiles[index].imgIndex <=m_pTileTextures.getNumFrames())
						{
                            m_pTileTextures.draw(bg, X, Y, m_pTiles[index].imgIndex, Graphics.TOP | Graphics.LEFT);
						}
                        else{
                            bg.setColor(0x00000000);
                            bg.fillRect(X, Y, m_tileSize, m_tileSize);
                            }
                    }
                }
            }
            //corner added
            if( cam_x != 0 && cam_y != 0 )
            {
                // Must run after the row and column passes, because it overwrites the stale tiles
                // the column pass left where new rows and new columns meet.
                int realex = m_pixBuff_w+m_world_x;
                int realey = m_world_y+m_pixBuff_h;
				
                // Starting world coordinates of the corner block
                int TLX = realex;
                int TLY = realey;
                if(cam_x<0)
                    TLX = m_world_x + cam_x;
                if(cam_y<0)
                    TLY = m_world_y + cam_y;
				
                // Starting buffer position of the corner block
                int TL_pbo_x = m_pbo_x;
                int TL_pbo_y = m_pbo_y;
                if( cam_x < 0 )
                    TL_pbo_x = pbo_x;
                if( cam_y < 0 )
                    TL_pbo_y = pbo_y;
				
                for(int i = 0; i < Math.abs(cam_y); i++){
                    int Y = ((TL_pbo_y + i) % m_pixBuff_h) * m_tileSize;
                    int TOHERE = (TLY + i) * m_pWorld.m_worldW;
                    for(int j = 0; j < Math.abs(cam_x); j++){
                        // Tile Index
                        int index = TOHERE + (TLX + j);
                        int X = ((TL_pbo_x + j) % m_pixBuff_w) * m_tileSize;
                        if( index < m_pTilesLength && m_pTiles[index].imgIndex <=m_pTileTextures.getNumFrames())
                            m_pTileTextures.draw(bg, X, Y, m_pTiles[index].imgIndex, Graphics.TOP | Graphics.LEFT);
                        else{
                            bg.setColor(0x00000000);
                            bg.fillRect(X, Y, m_tileSize, m_tileSize);
                        }
                    }
				}
			}
            
            
			
            //assign number
            m_world_y = newCam_y;
            m_pbo_y = pbo_y;
            m_world_x = newCam_x;
            m_pbo_x = pbo_x;
        }
	
    }
}
