/*
 * Plays frame-based sprite animations from resource tables shared per sprite type, with instances
 * taken from a static pool. createSprite loads a type's sequence and frame tables once.
 * loadSequence then fills the instance's images through GameCanvas.loadImages, caching them per
 * type: shared images go in slot 0, and images built for given channel keys go in slots 1 to 4,
 * counted in refCounts. The current frame comes from framesPerSequence * sequence + frameOffset
 * plus frameCounter; advance steps the counter from elapsed time and paint draws each layer. Every
 * method first compares a static guard value with a CheckTable entry and returns a fallback when
 * they differ.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends PoolNode
{ 
	/**
	 * Pool that hands out and takes back instances, built at class load from a prototype instance.
	 */
	private static ObjectPool	spritePool;
	
	/**
	 * Per type and frame index: entry 0 is a 4-byte header (signed x and y offset, unsigned width
	 * and height), entry 1 is the byte list read with it, and entries 2 on are layer records of
	 * one duration byte followed by an image index, x and y per layer.
	 */
	private static byte[][][][]	frameData;
	
	/**
	 * Per type and sub-sequence: byte 0 counts the leading images kept in shared slot 0, followed
	 * by one byte pair per image whose second byte GameCanvas.getTransform turns into the draw
	 * transform.
	 */
	private static byte[][][]	sequenceData;
	
	public	int					type;
	
	/**
	 * x, y, width and height; width and height come from the frame header, x and y are set when
	 * paint or isOnScreenAt finds the frame on screen.
	 */
	public	short[]				bounds = new short[4];
	
	public	int					screenX, screenY;
	
	private int				sequence;
	
	private	int					frameCounter;
	
	private int					timeAccumulator;
	
	private int					frameOffset;
	
	public	int					flags;
	
	/**
	 * Stride between sequences in frameData; createSprite sets it to 16 and setFrameStride can
	 * change it.
	 */
	private	byte				framesPerSequence;
	
	/**
	 * Layer record being shown: frameData[type][frameIndex][2 + frameCounter].
	 */
	private	byte[]				currentFrame;
	
	/**
	 * Cache slot from findImageSlot, or -1 when every keyed slot was taken.
	 */
	private	int					imageSlot;
	
	/**
	 * Total images per type, summed over its sub-sequences in loadFrameData.
	 */
	private	static	byte[]		imageCounts;
	
	private static	Image[][][]	cachedImages;
	
	/**
	 * Channel keys owning each slot of cachedImages; null marks a free slot.
	 */
	private static	short[][][]	cachedKeys;
	
	/**
	 * Number of sprites holding each cache slot; releaseImageSlot frees the slot when it reaches
	 * zero.
	 */
	private static	byte[][]	refCounts;
	
	/**
	 * Per type and image: transform, then width and height cast to byte.
	 */
	private static	short[][][]	imageInfo;

	private	Image[]				frameImages;
	
	/**
	 * When set, releaseImageSlot frees the slot whatever its count.
	 */
	public	static	boolean		clearAll = false;
	public	static	int			guardFlag14 = 27707;
	public	static	int			guardFlag15 = 12674;
	public	static	int			guardFlag16 = 55247;
	public	static	int			guardFlag17 = 3597;
	
	// Bits of flags
	private	static	final	int	FLAG_ONSCREEN = 0x1;
	private	static	final	int	FLAG_CLIPPED = 0x2;
	private	static	final	int	FLAG_ANIMATE = 0x4;
	/**
	 * Makes advance clear FLAG_ANIMATE once the last record has played.
	 */
	private	static	final	int	FLAG_FINISH = 0x8;
	/**
	 * Lets advance step frames while the sprite is off screen.
	 */
	private	static	final	int	FLAG_LOOP = 0x20;
	
	static
	{
		spritePool = new ObjectPool(new AnimatedSprite(), 194, 1);
	}
	
	/**
	 * Builds the static tables on the first construction, which is the pool's prototype.
	 */
	public AnimatedSprite()
    {
    	if(sequenceData == null)
    	{
    		sequenceData = new byte[29][][];
    		frameData = new byte[29][][][];
    		initTables();
    	}
    }
    
	public PoolNode createInstance()
	{
		if(AnimatedSprite.guardFlag15 != CheckTable.values[15]) return null;
		return(new AnimatedSprite());
	}
	
	public	void releaseImages()
	{
		if(AnimatedSprite.guardFlag17 != CheckTable.values[17]) return ;
		frameImages = null;
		releaseImageSlot();
	}
	
	private	void updateFrameBounds()
	{
		if(AnimatedSprite.guardFlag17 != CheckTable.values[17]) return ;
		// With a stride of 16, sequence 2 and offset 3 select frame 35.
		int frameIndex = framesPerSequence * sequence + frameOffset;
		
		byte[] header = frameData[type][frameIndex][0];
		
		bounds[2] = (short)(header[2] & 0xFF);
		bounds[3] = (short)(header[3] & 0xFF);
	}
	private static final void initTables()
	{
		if(AnimatedSprite.guardFlag17 != CheckTable.values[17]) return ;
		cachedImages = new Image[29][5][];
		cachedKeys = new short[29][5][];
		refCounts = new byte[29][5];
		imageCounts = new byte[29];
		imageInfo = new short[29][][];
	}
	
	private void loadSequence(byte[] sequences, byte clut, short[] channels)
	{
		if(AnimatedSprite.guardFlag16 != CheckTable.values[16]) return ;
		byte spriteType = (byte)type;
		
		int imageCount = imageCounts[spriteType] & 0xFF;
		frameImages = new Image[imageCount];
		// With slot -1 the keyed images are loaded but cached nowhere; only the shared part is
		// cached.
		int slot = findImageSlot(spriteType, channels);
		imageSlot = slot;
		if(slot != -1)
		{
			refCounts[spriteType][slot]++;
			if(cachedImages[spriteType][slot] == null)
			{
				cachedImages[spriteType][slot] = new Image[imageCount];
			}
		}
		// Slot 0 holds the type's shared images, so it is created even for sprites with keys.
		if(cachedImages[spriteType][0] == null)
		{
			cachedImages[spriteType][0] = new Image[imageCount];
		}
		if(imageInfo[type] == null)
		{
			imageInfo[spriteType] = new short[imageCount][3];
		}
		short[]		ids = new short[imageCount];
		short[]		ids2 = new short[imageCount];
		short[][]	infos = new short[imageCount][4];
		
		for(int i = 0; i < imageCount; i++)
		{
			ids[i] = -1;
			ids2[i] = -1;
		}
		
		// With no list, every sub-sequence from 1 up is loaded: a type with 4 sub-sequences gives
		// {1, 2, 3}.
		if(sequences == null)
		{
			sequences = new byte[sequenceData[spriteType].length - 1];
			for(byte i = 0; i < sequences.length; i++)
			{
				sequences[i] = i;
				sequences[i]++;
			}
		}
		
		// The loop runs one pass past the list so sub-sequence 0 is loaded as well.
		for(int i = 0; i <= sequences.length; i++)
		{
			byte subSeq = 0;
			
			if(i != sequences.length)
			{
				subSeq = sequences[i];
			}
			
			short	offset = 0;
			
			// Images are numbered across sub-sequences, so the start is the sum of earlier pair
			// counts; earlier rows of length 5 and 3 give 2 + 1 = 3.
			for(int j = 0; j < subSeq; j++)
			{
				offset += (sequenceData[spriteType][j].length - 1) / 2;
			}
			
			for(int j = 1; j < sequenceData[spriteType][subSeq].length - 1; j += 2)
			{
				ids[offset] = offset;
				ids2[offset] = offset;
				
				infos[offset][0] = (short)(sequenceData[spriteType][subSeq][j] & 0xFF);
				infos[offset][1] = (short)(sequenceData[spriteType][subSeq][j + 1] & 0xFF);
				imageInfo[spriteType][offset][0] = (short)(GameCanvas.getTransform(infos[offset][1]));
				
				infos[offset][2] = 255;
				infos[offset][3] = 255;
				
				// Images whose position in the sub-sequence is below byte 0 are prefilled from
				// shared slot 0, the rest from the keyed slot.
				if((sequenceData[spriteType][subSeq][0] & 0xFF) > (j - 1) / 2)
				{
					frameImages[offset] = cachedImages[spriteType][0][offset];
				} 
				else
				{
					if(slot != -1) frameImages[offset] = cachedImages[spriteType][slot][offset];
				}
				offset++;
			}
		}
		// GameCanvas.loadImages fills frameImages; the loops below write the results back to the
		// caches and record each size.
		GameCanvas.loadImages(spriteType, frameImages, ids, infos, clut, channels);
		for(int i = 0; i <= sequences.length; i++)
		{
			byte subSeq = 0;
			
			if(i != sequences.length)
			{
				subSeq = sequences[i];
			}
			
			short	offset = 0;
			
			for(int j = 0; j < subSeq; j++)
			{
				offset += (sequenceData[spriteType][j].length - 1) / 2;
			}
			
			// Shared part goes back to slot 0.
			for(int j = 0; j < (sequenceData[spriteType][subSeq][0] & 0xFF); j++)
			{
				cachedImages[spriteType][0][offset] = frameImages[offset];
				
				if(frameImages[offset] != null)
				{
					imageInfo[spriteType][offset][1] = (byte)frameImages[offset].getWidth();
					imageInfo[spriteType][offset][2] = (byte)frameImages[offset].getHeight();
				}
				
				offset++;
			}
			
			if(slot != -1) {
			// Keyed part goes back to this sprite's slot.
			for(int j = (sequenceData[spriteType][subSeq][0] & 0xFF); j < (sequenceData[spriteType][subSeq].length - 1) / 2; j++)
			{
				cachedImages[spriteType][slot][offset] = frameImages[offset];
				
				if(frameImages[offset] != null)
				{
					imageInfo[spriteType][offset][1] = (byte)frameImages[offset].getWidth();
					imageInfo[spriteType][offset][2] = (byte)frameImages[offset].getHeight();
				}
				
				offset++;
			}
			}
		}
	}
	
	/**
	 * With no keys this returns shared slot 0. Otherwise it scans slots 1 up, returns the first
	 * one holding the same keys, and gives the first empty slot a copy of the keys and a new image
	 * array. It returns -1 when slots 1 to 4 are all taken by other keys.
	 */
	private static final int findImageSlot(int spriteType, short[] keys)
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return 0;
		int index = 0;
		
		short[] slotKeys;
		
		// Null or empty keys use shared slot 0.
		if(keys == null || keys.length == 0) return 0;
				
		while (true) 
		{
			boolean searching = true;		
			
			while(searching)
			{
				index++;
				// Past the last slot with no match and no free slot, so -1 is returned.
				if(index == cachedKeys[spriteType].length) 
				{
					index = -1;
					searching = false;
					continue;
				}			
				
				slotKeys = cachedKeys[spriteType][index];
				
				if(slotKeys != null)
				{
					if(slotKeys.length == keys.length)
					{
						boolean keysDiffer = false;
						
						for(int i = 0; i < keys.length; i++)
						{
							if(keys[i] != slotKeys[i])
							{
								keysDiffer = true;
							}
						}
						// A slot with the same keys is shared.
						if(!keysDiffer)
						{
							searching = false;
						}
					}
					
					continue;
				}
				else 
				{ 
					// First free slot is claimed with a copy of the keys and an empty image array.
					cachedKeys[spriteType][index] = new short[keys.length];
					cachedImages[spriteType][index] = new Image[imageCounts[spriteType] & 0xFF];
					for(int i = 0; i < keys.length; i++)
					{
						cachedKeys[spriteType][index][i] = keys[i];				
						searching = false;
					}
				}					
			}
			
			return index;				
		}
	}

	/**
	 * Drops this sprite's hold on its cache slot and frees the slot's images and keys when no
	 * holder remains or clearAll is set.
	 */
	private	void releaseImageSlot()
	{
		if(AnimatedSprite.guardFlag15 != CheckTable.values[15]) return ;
		// Any slot out of range, -1 included, is printed and ignored.
		if(type < 0 || type >= refCounts.length || imageSlot < 0 || imageSlot >= refCounts[type].length)
		{
			System.out.println("cleanSpriteImages has ArrayIndexOutOfBound: " + type + "," + imageSlot);
			return;
		}
		
		if(imageSlot == -1 && clearAll == false) return;
		
		refCounts[type][imageSlot]--;
		
		if(refCounts[type][imageSlot] == 0 || clearAll)
		{
			cachedImages[type][imageSlot] = null;
			cachedKeys[type][imageSlot] = null;
		}		
	}
	/**
	 * Reads one type's tables: a sub-sequence count, each row as a length byte and len*2+1 bytes,
	 * then a frame count and per frame a 4-byte header, a length-prefixed byte list, a layer count
	 * and layer records. Errors are printed and leave the tables partly filled.
	 */
	private static final void loadFrameData(int spriteType) 
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
		try 
		{
			DataInputStream input = GameCanvas.openResource("/40", spriteType);
			int subSequences = input.readUnsignedByte();
			
			byte imageCount;
			int len;
			
			sequenceData[spriteType] = new byte[subSequences][];
			
			imageCount = 0;
			
			for(int i = 0; i < subSequences; ++i)
			{
				len = input.readUnsignedByte();
				
				// The byte sum is read back unsigned, so totals up to 255 keep their value.
				imageCount += len;
				
				sequenceData[spriteType][i] = new byte[len*2+1];
				
				for(int j = 0; j < sequenceData[spriteType][i].length; ++j)
				{
					sequenceData[spriteType][i][j] = input.readByte();
				}
			}
			
			imageCounts[spriteType] = imageCount;
			
			int frameCount = input.readUnsignedByte();					
			
			frameData[spriteType] = new byte[frameCount][][];
			
			for (short k = 0; k < frameCount; ++k) 
			{
				int layerCount;
				byte[] frameHeader = new byte[4];
				
				for (int i = 0; i < 4; ++i) 
				{
					frameHeader[i] = input.readByte();
				}
				
				int omLen = input.readUnsignedByte();					
				byte[] om = new byte[omLen];
				
				for (int i = 0; i < om.length; ++i) 
				{
					om[i] = input.readByte();
				}
				
				layerCount = input.readUnsignedByte();
				// Two extra entries hold the header and byte list ahead of the layer records.
				layerCount += 2;
				
				frameData[spriteType][k] = new byte[layerCount][];
				
				frameData[spriteType][k][0] = frameHeader;
				frameData[spriteType][k][1] = om;
				
				// One duration byte plus index, x and y per entry of the list: a list of 4 gives
				// 13 bytes.
				int layerLength = 3 * om.length + 1;
				
				for(int i = 2;i < frameData[spriteType][k].length; ++i)
				{
					frameData[spriteType][k][i] = new byte[layerLength];
					// Duration is stored divided by 10 and advance multiplies it back, so 150
					// becomes 15 and then 150.
					frameData[spriteType][k][i][0] = (byte)(input.readShort() / 10);
					for(int j = 1;j < frameData[spriteType][k][i].length; ++j)
					{
						frameData[spriteType][k][i][j] = input.readByte();
					}
				}
			}
			input.close();
			input = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}

	public static final AnimatedSprite createSprite(int type)
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return null;
		return(createSprite(type, null, (byte)-1, null));
	}
	
	/**
	 * Resets a pooled instance, loads the type's tables on first use, then its images, selects the
	 * first record and sets width and height. Type -1 gives null.
	 */
	public static final AnimatedSprite createSprite(int type, byte[] sequences, byte clut, short[] channels)
	{
		if(AnimatedSprite.guardFlag16 != CheckTable.values[16]) return null;
		if(type == -1) return(null);
		
		AnimatedSprite newSprite = (AnimatedSprite)spritePool.acquire();
	    
	    newSprite.type = (short)type;
	    newSprite.sequence = 0;
	    newSprite.frameCounter = 0;
	    newSprite.timeAccumulator = 0;
	    newSprite.frameOffset = 0;
	    newSprite.flags = 0;
		newSprite.screenX = 0;
		newSprite.screenY = 0;
		
		newSprite.framesPerSequence = 16;

	    if(frameData[type] == null)
	    {
	    	loadFrameData(type);
	    }
	    newSprite.loadSequence(sequences, clut, channels);
	    newSprite.refresh(sequences);
	    
	    newSprite.updateFrameBounds();
	    
	    return(newSprite);
	}

/**
 * Returns the instance to the pool and drops its images and slot hold.
 */
public void release()
    {
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
    	spritePool.release(this);
		releaseImages();
    }
public void setFrameStride(int stride)
	{
		if(AnimatedSprite.guardFlag16 != CheckTable.values[16]) return ;
		framesPerSequence = (byte)stride;
	}

/**
 * Adds elapsed time and steps records while the total exceeds the current record's duration,
 * returning whether one changed. Time builds up off screen, but records step only when on screen
 * or looping.
 */
public boolean advance(long elapsed)
	{
		if(AnimatedSprite.guardFlag17 != CheckTable.values[17]) return false;
		if((flags & FLAG_ANIMATE) == 0) return(false);
		
		timeAccumulator += elapsed;
		
		if(!((flags & FLAG_ONSCREEN) != 0 || (flags & FLAG_LOOP) != 0)) return(false);
		
		boolean changed = false;
		
		// A duration byte of 15 gives 150; with 400 accumulated, two steps leave 100.
		int frameDuration = (currentFrame[0] & 0xFF) * 10;
		
		while(timeAccumulator > frameDuration)
		{
			changed = true;
			
			frameCounter++;
						
			timeAccumulator -= frameDuration;
			
			int frameIndex = framesPerSequence * sequence + frameOffset;
			
			byte[][] frames = frameData[type][frameIndex];
			
			// The two leading entries are not records, so frames.length - 2 is the record count;
			// reaching it wraps the counter to 0.
			if(frameCounter == frames.length - 2)
			{
				if((flags & FLAG_FINISH) != 0)
				{
					flags &= ~FLAG_FINISH;
					flags &= ~FLAG_ANIMATE;
					
					timeAccumulator = 0;
					
					if(!((flags & FLAG_LOOP) != 0))
					{
					}
				}
				
				frameCounter = 0;
			}
			
			// After a finish the accumulator is 0, so the loop ends on the first record.
			currentFrame = frames[2 + frameCounter];
			
			frameDuration = (currentFrame[0] & 0xFF) * 10;					
		}
		
		return(changed);
	}
/**
 * Draws with a bounds array of 0, 0, 240, 320.
 */
public void paint(Graphics g, int x, int y)
	{
		if(AnimatedSprite.guardFlag15 != CheckTable.values[15]) return ;
		paint(g, x, y, new short[] { 0, 0, 240, 320 });
	}

/**
 * Refreshes bounds and the on-screen flag, returns without drawing when the frame box lies wholly
 * outside 240 by 320, and otherwise draws each layer by its image index, skipping index 255.
 */
public	void	paint(Graphics g, int x, int y, short[] canvasBounds)
	{
		if(AnimatedSprite.guardFlag16 != CheckTable.values[16]) return ;
		int frameIndex = framesPerSequence * sequence + frameOffset;
		byte[] header = frameData[type][frameIndex][0];
		
		bounds[2] = (short)(header[2] & 0xFF);
		bounds[3] = (short)(header[3] & 0xFF);
		
		int drawX = x + header[0];
		int drawY = y + header[1];
					
		flags &= ~FLAG_ONSCREEN;
		flags &= ~FLAG_CLIPPED;
		
		// A frame 30 wide is off screen at drawX -30 and on screen at -29.
		if(drawX + bounds[2] <= 0 || drawY + bounds[3] <= 0 || drawX >= 240 || drawY >= 320)
		{
			return;
		}
		bounds[0] = (short)drawX;
		bounds[1] = (short)drawY;
		screenX = drawX;
		screenY = drawY;
		flags |= FLAG_ONSCREEN;
		
		// A 13-byte record holds 4 layers.
		int layerCount = (currentFrame.length - 1) / 3;
		
		int pos;
		int index;
		Image image;
		
		for(int k = 0; k < layerCount; k++)
		{
			pos = 3 * k + 1;

			index = currentFrame[pos] & 0xFF;
			
			if(index == 255) continue;
			
			image = frameImages[index];
			
			// Anchor 20 is Graphics.TOP | Graphics.LEFT; the last argument is the transform stored
			// in imageInfo.
			DirectUtils.getDirectGraphics(g).drawImage(image, x + currentFrame[++pos], y + currentFrame[++pos],
					20, imageInfo[type][index][0]);			
		}
	}
	
	public short[] getBounds()
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return null;
		return(bounds);
	}
	
	public boolean isVisible()
	{
		if(AnimatedSprite.guardFlag15 != CheckTable.values[15]) return false;
		return((flags & FLAG_ONSCREEN) != 0);
	}
	
	/**
	 * Same box test as paint, without drawing or touching flags.
	 */
	public boolean isOnScreenAt(int x, int y)
	{
		if(AnimatedSprite.guardFlag16 != CheckTable.values[16]) return false;
		int frameIndex = framesPerSequence * sequence + frameOffset;
		
		byte[] header = frameData[type][frameIndex][0];
		
		int	drawX, drawY;
		int	w, h;
		
		drawX = x + header[0];
		drawY = y + header[1];
		w = header[2] & 0xFF;
		h = header[3] & 0xFF;
		
		if(drawX + w <= 0 || drawY + h <= 0 || drawX >= 240 || drawY >= 320) return(false);
		bounds[0] = (short)drawX;
		bounds[1] = (short)drawY;
		
		return(true);
	}
	
	public int getFrameCounter()
	{
		if(AnimatedSprite.guardFlag16 != CheckTable.values[16]) return 0;
		return(frameCounter);
	}

public boolean isPlaying()
	{
		if(AnimatedSprite.guardFlag15 != CheckTable.values[15]) return false;
		return((flags & FLAG_ANIMATE) != 0);
	}
/**
 * frameCounter is kept, so it must be within the new frame's record count.
 */
public void setFrameOffset(int offset)
	{
		if(AnimatedSprite.guardFlag15 != CheckTable.values[15]) return ;
		frameOffset = (byte)offset;
		
		loadCurrentFrame();
	}
/**
 * Counter and time restart so the first record of the new sequence is loaded.
 */
public void setSequence(int sequence)
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
		this.sequence = (byte)sequence;
		
		this.frameCounter = 0;
		this.timeAccumulator = 0;
		
		loadCurrentFrame();
	}
	/**
	 * Splits a flat frame number by the stride: frame 35 with stride 16 gives offset 3 in sequence
	 * 2.
	 */
	public void setFrame(int frame)
	{
		if(AnimatedSprite.guardFlag17 != CheckTable.values[17]) return ;
		frameOffset = (byte)(frame % framesPerSequence);
		
		setSequence(frame / framesPerSequence);
		
		updateFrameBounds();
	}

	/**
	 * Sets FLAG_FINISH so advance stops after the last record; loop adds FLAG_LOOP, which lets
	 * records step off screen.
	 */
	public void start(boolean loop)
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
		flags |= FLAG_ANIMATE;
		flags |= FLAG_FINISH;
		
		if(loop)
		{
			flags |= FLAG_LOOP;
		}
		
		frameCounter = 0;
		timeAccumulator = 0;
	}

public void restart()
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
		start(true);
	}
	/**
	 * Clears FLAG_FINISH so records wrap and keep playing.
	 */
	public void play()
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
		flags |= FLAG_ANIMATE;
		flags &= ~FLAG_FINISH;
		
		timeAccumulator = 0;

		frameCounter = 0;
	}
public	void refresh(byte[] sequences)
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
		loadCurrentFrame();
	}
	/**
	 * Needs frameData for this type loaded and frameCounter within the frame's record count.
	 */
	private	void loadCurrentFrame()
	{
		if(AnimatedSprite.guardFlag14 != CheckTable.values[14]) return ;
		int frameIndex = framesPerSequence * sequence + frameOffset;
		
		currentFrame = frameData[type][frameIndex][2 + frameCounter];
	}
}
