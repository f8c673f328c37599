package lotus.studio.animation;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GifReader
{
	// File read status: No errors.
	public static final int STATUS_OK = 0;
	// File read status: Error decoding file (may be partially decoded)
	public static final int STATUS_FORMAT_ERROR = 1;
	// File read status: Unable to open source.
	public static final int STATUS_OPEN_ERROR = 2;
	// Max decoder pixel stack size.
	protected static final int MaxStackSize = 4096;
	/**
	 * A data sub-block's length is a single byte, so 256 bytes holds the largest one (255).
	 */
	protected byte[] block;
	protected int blockSize = 0;

	// Active color table.
	protected int[] colorTable;
	
	// Current frame.
	protected Bitmap frame; 
	// Disposal method found in GCE.
	protected int disposalMethod = 0;
	// Contains decoded indices.
	protected byte[] pixelIndices;
	// Last disposal method specified.
	protected int lastDisposal = 0;
	
	// Logical screen size.
	// Full image width.
	protected int width;
	// Full image height.
	protected int height;
	
	// Delay of the current frame in milliseconds.
	protected int frameDelay;
	// Last frame image.
	protected Bitmap previousFrame;
	// All frames.
	protected Bitmap[] frames;
	// Delays.
	protected int[] delays;
	// Frame count.
	protected int frameCount;

	protected InputStream input;
	
	protected int status;

	// Global color table size.
	protected int globalColorTableSize;
	// Background index of global color table.
	protected int backgroundIndex;
	// Global color table used.
	protected int[] globalColorTable;
	// Background color.
	protected int backgroundColor;
	// Global File Header flags for Global Color Table.
	protected boolean hasGlobalColorTable;

	// Aspect ratio as defined in logical screen.
	protected int pixelAspect;
	
	// Last graphic control extension info.
	// There is a transparent color.
	protected boolean hasTransparency = false;
	// Transparent color if given.
	protected int transparentIndex;
	
	// Local color table size.
	protected int localColorTableSize;
	// Use local color table.
	protected boolean hasLocalColorTable;
	// Background color of previous frame.
	protected int previousBackgroundColor;
	// Last Rect.
	protected int[] lastRect;
	// Current frame parameters.
	protected int frameX, frameY;
	protected int frameWidth, frameHeight;
	// Interlace flag.
	protected boolean interlaced;
	// Local color table.
	protected int[] localColorTable;
	// Loop count read from the Netscape extension.
	protected int loopCount = 1;

	/**
	 * The frame and delay arrays start at 128 slots and double in composeFrame as more frames are
	 * decoded.
	 */
	public GifReader()
	{
		frameDelay = 0;
		frames = new Bitmap[128];
		delays = new int[128];
		block = new byte[256];
	}

	public int getDelay(int n)
	{
		// An index outside 0..frameCount-1 gives -1. This also overwrites frameDelay.
		frameDelay = -1;
		if ((n >= 0) && (n < frameCount))
			frameDelay = delays[n];
		return frameDelay;
	}

	public int decodeFile(String filename)
	{
		InputStream is = null;
		try
		{
			reset();

			is = new FileInputStream(filename);
			if (is != null)
			{
				this.input = is;
				readHeader();
				if (!hasError())
				{
					readContents();
					if (frameCount < 0)
						status = STATUS_FORMAT_ERROR;
				}
			}
			else
			{
				status = STATUS_OPEN_ERROR;
			}
		}
		catch (Exception exception)
		{
			// input is set only once the file is open.
			status = (input == null) ? STATUS_OPEN_ERROR : STATUS_FORMAT_ERROR;
		}
		finally
		{
			// Cleared so that readByte and readColorTable cannot reach a closed stream after
			// decoding.
			this.input = null;
			try
			{
				if (is != null) is.close();
			}
			catch (Exception exception)
			{
			}
		}
		return status;
	}
	
	protected Bitmap createFrame(int[] pixels, int width, int height)
	{
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/*
	 * Decodes LZW image data into pixel array.
	 */
	protected void decodeImageData()
	{
		// Marks that no previous code has been read.
		int nullCode = -1;
		// Prefix and suffix tables for the decoder.
		int[] prefix;
		byte[] suffix;
		int available;
		int npix;
		int clear;
		int code_mask;
		int code_size;
		int end_of_information;
		int inCode;
		int top;
		int bits;
		int code;
		int pi;
		int bi;
		byte[] pixelStack = new byte[MaxStackSize + 1];

		pi = 0;
		// The index buffer is reused across frames and is only reallocated when the new frame has
		// more pixels.
		npix = (frameWidth * frameHeight);
		if ((pixelIndices == null) || (pixelIndices.length < npix))
			pixelIndices = new byte[npix];
		prefix = new int[MaxStackSize];
		suffix = new byte[MaxStackSize];

		// Initial set decoder variables.
		int dataSize = readByte();
		// LZW codes are at most 12 bits, so the string table cannot grow past 4096 entries. The
		// initial table, plus the clear and end codes, must fit in it.
		if ((dataSize < 0) || (dataSize >= 12) || ((1 << dataSize) + 2 > MaxStackSize))
		{
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// For example, dataSize 8 gives clear 256, end 257, first free code 258 and a starting
		// code width of 9 bits.
		clear = 1 << dataSize;
		end_of_information = clear + 1;
		available = clear + 2;
		top = 0;
		bi = 0;
		bits = 0;
		code = 0;
		inCode = nullCode;
		code_size = dataSize + 1;
		code_mask = (1 << code_size) - 1;
		for (code = 0; code < clear; code++)
		{
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		int count = 0;
		int datum = 0;
		int first = 0;
		int i = 0;
		int old_code = nullCode;
		for (i = 0; i < npix;)
		{
			if (top == 0)
			{
				if (bits < code_size)
				{	
					// Load bytes until there are enough bits for a code.
					if (count == 0)
					{
						// Read a new data block.
						count = readBlock();
						if (count <= 0)
							break;
						bi = 0;
					}
					// Codes are packed least significant bit first, so each new byte goes above
					// the bits already held.
					datum += (block[bi] & 0xFF) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				
				// Get the next code.
				code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code
				if ((code > available) || (code == end_of_information))
					break;
				if (code == clear)
				{
					// Reset decoder.
					code_size = dataSize + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = nullCode;
					continue;
				}
				if (old_code == nullCode)
				{	
					// Write.
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				inCode = code;
				// The code is not in the table yet, which happens when a string repeats its own
				// first character. It expands to the previous string plus that string's first
				// character.
				if (code == available)
				{
					pixelStack[top++] = (byte) first;
					code = old_code;
				}
				// The prefix chain is walked backwards, so suffixes are pushed in reverse. Popping
				// the stack restores the pixel order.
				while (code > clear)
				{
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}

				first = suffix[code] & 0xFF;

				// Add a new string to the string table.
				if (available >= MaxStackSize)
					break;
				pixelStack[top++] = (byte) first;
				prefix[available] = old_code;
				suffix[available] = (byte) first;
				available++;
				// The code width grows once the next free slot reaches a power of two. For
				// example, available 512 with mask 511 gives width 10 and mask 1023.
				if (((available & code_mask) == 0) && (available < MaxStackSize))
				{
					code_size++;
					code_mask += available;
				}
				old_code = inCode;
			}
			
			// Pop a pixel off the pixel stack.
			top--;
			pixelIndices[pi++] = pixelStack[top];
			i++;
		}

		// Pixels the stream did not cover get index 0.
		for (i = pi; i < npix; i++)
		{
			pixelIndices[i] = 0;	 // clear the remaining pixels
		}
	}

	/*
	 * Returns the frame at the specified index.
	 */
	public Bitmap getFrame(int n)
	{
		Bitmap frame = null;
		if ((n >= 0) && (n < frameCount))
			frame = frames[n];
		return frame;
	}

	protected boolean hasError()
	{
		return status != STATUS_OK;
	}

	public int getFrameCount()
	{
		return frameCount;
	}
	
	protected int[] readColorTable(int ncolors)
	{
		// Each entry is three bytes, red, green and blue. A short read leaves the table null and
		// marks a format error.
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];
		int n = 0;
		try
		{
			n = input.read(c);
		}
		catch (IOException ex)
		{
		}
		if (n < nbytes)
		{
			status = STATUS_FORMAT_ERROR;
		}
		else
		{
			// The table always has 256 entries, so any byte-sized pixel index stays in range.
			// Unused entries stay 0 and are drawn as transparent.
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors)
			{
				int r = c[j++] & 0xFF;
				int g = c[j++] & 0xFF;
				int b = c[j++] & 0xFF;
				// Every table colour is fully opaque, so only an entry set to exactly 0 is treated
				// as transparent.
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return tab;
	}

	protected void reset()
	{
		status = STATUS_OK;
		frameCount = 0;
		globalColorTable = null;
		localColorTable = null;
	}

	protected int readByte()
	{
		int curByte = 0;
		try
		{
			// At end of input this returns -1. readContents then sees an unknown code, so a file
			// with no terminator ends with a format error.
			curByte = input.read();
		}
		catch (IOException e)
		{
			status = GifReader.STATUS_FORMAT_ERROR;
		}
		return curByte;
	}

	/*  Reads next variable length block from input.
	 * Returns number of bytes stored in "block". */
	protected int readBlock()
	{
		// A -1 at end of input is treated like a zero-length block and gives 0 bytes.
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0)
		{
			while (n < blockSize)
			{
				try
				{
					int count = input.read(block, n, blockSize - n);
					if (count == -1)
						break;
					n += count;
				}
				catch (IOException e)
				{
					break;
				}
			}
			if (n < blockSize)
			{
				status = GifReader.STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	protected void readContents()
	{
		boolean done = false;
		while (!(done || hasError()))
		{
			int code = readByte();
			
			switch (code)
			{
				// Image separator.
				case 0x2C:
					readFrame();
					break;
				// Extension code
				case 0x21: 
				{
					code = readByte();

					switch (code)
					{
						// Graphics control extension
						case 0xf9: 
							readGraphicControl();
							break;
						// Application extension
						case 0xff: 
						{
							readBlock();
							String app = "";
							for (int i = 0; i < 11; i++)
							{
								app += (char) block[i];
							}
							if (app.equals("NETSCAPE2.0"))
							{
								readNetscapeExt();
							}
							else
								skipBlock(); // don't care
						}
							break;					
						default:
							skipBlock();
					}
				}
					break;
				// Terminator
				case 0x3b:
					done = true;
					break;
				// Stray zero bytes are skipped.
				case 0x00:
					break;
				default:
					status = STATUS_FORMAT_ERROR;
					break;
			}
		}
	}

	// Reads Graphics Control Extension values
	protected void readGraphicControl()
	{
		// Block size
		readByte();	
		int packed = readByte();
		// disposal method.
		disposalMethod = (packed & 0x1c) >> 2;
		// An unspecified disposal (0) is handled as 1, meaning the frame is left in place for the
		// next one.
		if (disposalMethod == 0)
			disposalMethod = 1;
		hasTransparency = (packed & 1) != 0;
		// delay in milliseconds.
		frameDelay = readShort() * 10;
		transparentIndex = readByte();
		
		// Block terminator.
		readByte();					
	}

	/* Reads GIF file header information. */
	protected void readHeader()
	{
		String id = "";
		for (int i = 0; i < 6; i++)
		{
			id += (char) readByte();
		}
		if (!id.startsWith("GIF"))
		{
			status = STATUS_FORMAT_ERROR;
			return;
		}
		readLogicalScreen();
		if (hasGlobalColorTable && !hasError())
		{
			// Read global color table.
			globalColorTable = readColorTable(globalColorTableSize);
			if ((globalColorTable != null) && (backgroundIndex >= 0) && (backgroundIndex < globalColorTable.length))
				backgroundColor = globalColorTable[backgroundIndex];
		}
	}

	// Reads next frame image.
	protected void readFrame()
	{
		frameX = readShort();
		frameY = readShort();
		frameWidth = readShort();
		frameHeight = readShort();
		int packed = readByte();
		hasLocalColorTable = (packed & 0x80) != 0;
		interlaced = (packed & 0x40) != 0;
		// 3 - sort flag
		// 4-5 - reserved
		localColorTableSize = 2 << (packed & 7);	 // 6-8 - local color table size

		// Read color table.
		if (hasLocalColorTable)
		{
			localColorTable = readColorTable(localColorTableSize);
			colorTable = localColorTable;
		}
		else
		{
			// Make global color current.
			colorTable = globalColorTable;
			// When the background index is the transparent one, the background becomes fully
			// transparent.
			if (backgroundIndex == transparentIndex)
			{
				backgroundColor = 0;
			}
		}
		if (colorTable == null)
		{	
			// No color table defined.
			status = STATUS_FORMAT_ERROR;
		}

		if (hasError())
		{
			return;
		}

		// The transparent entry is set to 0 only while this frame is composed, so composeFrame
		// leaves those pixels showing what lies beneath. It is restored afterwards because the
		// global table is shared by later frames.
		boolean replaceTransparent = hasTransparency
				&& (transparentIndex >= 0) && (transparentIndex < colorTable.length);
		int save = 0;
		if (replaceTransparent)
		{	
			// Transparent color.
			save = colorTable[transparentIndex];
			colorTable[transparentIndex] = 0;
		}

		// Read pixel stream and decode into frame.
		decodeImageData();
		// Consumes the remaining image sub-blocks and the zero terminator after the LZW data.
		skipBlock();

		if (hasError())
			return;
		composeFrame();

		// Incremented only after composeFrame, because composeFrame stores the frame at index
		// frameCount.
		frameCount++;

		if (replaceTransparent)
		{
			// Replace transparent color.
			colorTable[transparentIndex] = save;
		}
		
		saveLastFrame();
	}

	// Read Logical Screen Descriptor for GIF.
	protected void readLogicalScreen()
	{
		width = readShort();
		height = readShort();
		
		// packed fields
		int packed = readByte();  
		// 1   : global color table flag.
		// 2-4 : color resolution
		// 5   : gct sort flag.
		// 6-8 : gct size.
		hasGlobalColorTable = (packed & 0x80) != 0;
		globalColorTableSize = 2 << (packed & 7);
		// Background color index.
		backgroundIndex = readByte();
		// Pixel aspect ratio.
		pixelAspect = readByte();	
	}

	// Reads Netscape extension to obtain iteration count.
	protected void readNetscapeExt()
	{
		do
		{
			readBlock();
			if (block[0] == 1)
			{
				// Loop count sub-block.
				int b1 = block[1] & 0xff;
				int b2 = block[2] & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		}
		while ((blockSize > 0) && !hasError());
	}

	/**
	 * The low byte comes first, so bytes 0x10, 0x02 give 0x0210 (528).
	 */
	protected int readShort()
	{
		// Read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	protected void saveLastFrame()
	{
		lastDisposal = disposalMethod;
		lastRect = new int[4];
		lastRect[0] = frameX;
		lastRect[1] = frameY;
		lastRect[2] = frameWidth;
		lastRect[3] = frameHeight;
		previousFrame = frame;
		previousBackgroundColor = backgroundColor;
		localColorTable = null;
	}

	protected void composeFrame()
	{
		int[] dest = new int[width * height];
		
		if (lastDisposal > 0)
		{
			if (lastDisposal == 3)
			{
				// frameCount still points at the slot being filled, so n - 1 is the frame before
				// the last one. With fewer than two frames, the canvas starts empty.
				int n = frameCount - 1;
				if (n > 0)
				{
					previousFrame = getFrame(n - 1);
				}
				else
				{
					previousFrame = null;
				}
			}
			if (previousFrame != null)
			{
				int[] prev = new int[previousFrame.getHeight() * previousFrame.getWidth()];
				previousFrame.getPixels(prev, 0, previousFrame.getWidth(), 0, 0, previousFrame.getWidth(), previousFrame.getHeight());
				// Every stored frame is created at the full logical size, so a width * height copy
				// matches.
				System.arraycopy(prev, 0, dest, 0, width * height);
				if (lastDisposal == 2)
				{
					// Fill last image rect area with background color.
					int top = Math.max(lastRect[1], 0);
					int bottom = Math.min(lastRect[1] + lastRect[3], height);
					int left = Math.max(lastRect[0], 0);
					int right = Math.min(lastRect[0] + lastRect[2], width);
					// The cleared area becomes transparent when the current frame uses
					// transparency. Otherwise it takes the previous background colour.
					if (hasTransparency)
					{
						for (int i = top; i < bottom; i++)
						{
							for (int j = left; j < right; j++)
							{
								dest[i * width + j] = 0;
							}
						}
					}
					else
					{
						for (int i = top; i < bottom; i++)
						{
							for (int j = left; j < right; j++)
							{
								dest[i * width + j] = previousBackgroundColor;
							}
						}
					}
				}
			}
		}

		// Decode pixels for this frame into the global array.
		int pass = 1;
		int inc = 8;
		int iline = 0;
		// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every 4th
		// from 2, then every 2nd from 1. For a height of 10 this gives 0, 8, 4, 2, 6, 1, 3, 5, 7,
		// 9.
		for (int i = 0; i < frameHeight; i++)
		{
			int line = i;
			if (interlaced)
			{
				if (iline >= frameHeight)
				{
					pass++;
					switch (pass) {
						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
							break;
						default:
							break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += frameY;
			if ((line >= 0) && (line < height))
			{
				int k = line * width;
				// Start of line in dest.
				int dx = k + frameX;
				// End of dest line.
				int dlim = dx + frameWidth; 
				// Clips the row at the right edge of the logical screen.
				if ((k + width) < dlim)
				{
					dlim = k + width; // Past dest edge.
				}
				int sx = i * frameWidth;
				if (dx < k)
				{
					sx += k - dx; // Before dest edge.
					dx = k;
				}
				while (dx < dlim)
				{
					// Map color and insert in destination.
					int index = pixelIndices[sx++] & 0xff;
					int c = colorTable[index];
					// Zero entries, meaning transparent or unused, keep the pixel already composed
					// underneath.
					if (c != 0)
					{
						dest[dx] = c;
					}
					dx++;
				}
			}
		}

		frame = createFrame(dest, width, height);
		if (frameCount >= frames.length)
		{
			frames = Arrays.copyOf(frames, frames.length * 2);
		}
		if (frameCount >= delays.length)
		{
			delays = Arrays.copyOf(delays, delays.length * 2);
		}
		frames[frameCount] = frame;
		delays[frameCount] = frameDelay;
	}

	protected void skipBlock()
	{
		do
		{
			readBlock();
		}
		while ((blockSize > 0) && !hasError());
	}
}
