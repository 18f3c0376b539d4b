/*
 * Decodes a GIF stream into a list of full-screen, composited frame images. decode resets state,
 * readHeader reads the screen size and global palette, then readContents walks the blocks. A
 * graphic control extension sets disposal, transparency and delay for the next image. Each image
 * descriptor is LZW-decoded into indexedPixels, drawn over a canvas built from the earlier frames,
 * and stored. The shared status field records failure: every reader sets it and the loops stop
 * once hasError is true. Frames are read back with getFrame after decode returns.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder {

	private InputStream input;
	/**
	 * status is 0 while all reads succeed, 1 on a read or format failure, 2 for a null stream;
	 * width and height are the logical screen size every stored frame is created at.
	 */
	private int status, width, height;
	private boolean hasGlobalColorTable;
	private int globalColorTableSize;
	private int[] globalColorTable;
	/**
	 * activeColorTable refers to the local or the global table for the current frame, so zeroing
	 * its transparent entry also changes the shared global table until it is restored.
	 */
	private int[] localColorTable, activeColorTable;
	/**
	 * bgColor is the ARGB global-table entry at backgroundColorIndex; previousBgColor is the value
	 * in force when the previous frame was stored, used for disposal 2 fills.
	 */
	private int backgroundColorIndex, bgColor, previousBgColor;
	private boolean hasLocalColorTable;
	private boolean interlaced;
	private int localColorTableSize;
	private int frameLeft, frameTop, frameWidth, frameHeight;
	private int prevFrameLeft, prevFrameTop, prevFrameWidth, prevFrameHeight;
	private Image frameImage, previousImage;

	/**
	 * Holds one data sub-block; its length byte caps it at 255 bytes.
	 */
	private byte[] blockBuffer = new byte[256];
	private int blockSize = 0;
	private int disposalMethod = 0, prevDisposalMethod = 0;
	private boolean hasTransparency = false;
	private int frameDelay = 0; // in milliseconds
	private int transparentIndex;
	/**
	 * LZW dictionary of 4096 entries for codes of up to 12 bits, plus a stack for one code's
	 * reversed expansion; allocated on first use and reused across frames.
	 */
	private short[] prefixTable;
	private byte[] suffixTable;
	private byte[] pixelStack;
	private byte[] indexedPixels;
	private Vector frames;
	private int frameCount;

	/**
	 * Indexes are 0-based in decode order; out of range gives null.
	 */
	public final Image getFrame(int n) {
		Image anImage = null;
		if ((n >= 0) && (n < frameCount))
			anImage = ((StringUtil) frames.elementAt(n)).image;
		return anImage;
	}

	public final int decode(InputStream anInputStream) {
		this.status = 0;
		this.frameCount = 0;
		this.frames = new Vector();
		this.globalColorTable = null;
		this.localColorTable = null;
		if (anInputStream != null) {
			this.input = anInputStream;
			this.readHeader();
			if (!this.hasError()) {
				this.readContents();
				if (this.frameCount < 0)
					this.status = 1;
			}
		} else
			this.status = 2;
		try {
			anInputStream.close();
		} catch (Exception e) {
		}
		return this.status;
	}

	private boolean hasError() {
		if (this.status != 0)
			return true;
		else
			return false;
	}

	/**
	 * At end of stream the -1 from read is returned as is; only an exception sets status.
	 */
	private int readByte() {
		int n = 0;
		try {
			n = this.input.read();
		} catch (Exception e) {
			this.status = 1;
		}
		return n;
	}

	/**
	 * Reads a length byte and then loops, since read may return fewer bytes than asked; returns
	 * the byte count, 0 for a terminator, and sets status 1 on a short block.
	 */
	private int readBlock() {
		this.blockSize = this.readByte();
		int i = 0;
		int j = 0;
		if (this.blockSize > 0) {
			try {
				while (i < this.blockSize && (j = this.input.read(this.blockBuffer, i, this.blockSize - i)) != -1)
					i += j;
			} catch (Exception e) {
			}
			if (i < this.blockSize)
				this.status = 1;
		}
		return i;
	}

	/**
	 * Packs n RGB triples as opaque ARGB, e.g. 0x12,0x34,0x56 gives 0xFF123456. The table is
	 * always 256 long so any byte index is in range; unfilled entries stay 0.
	 */
	private int[] readColorTable(int n) {
		int i = n * 3;
		int[] tabColor = null;
		byte[] colorTable = new byte[i];
		int j = 0;
		int count = 0;
		try {
			while (j < i && (count = this.input.read(colorTable, j, i - j)) != -1)
				j += count;
		} catch (Exception e) {
		}
		if (j < i)
			this.status = 1;
		else {
			tabColor = new int[256]; // max size to avoid bounds checks
			int k = 0;
			int l = 0;
			while (k < n) {
				int red = colorTable[l++] & 0xFF;
				int green = colorTable[l++] & 0xFF;
				int blue = colorTable[l++] & 0xFF;
				tabColor[k++] = 0xFF000000 | red << 16 | green << 8 | blue;
			}
		}
		return tabColor;
	}

	private void readContents() {
		boolean done = false;
		while (!(done) && (!this.hasError())) {
			int blockType = this.readByte();
			int extensionLabel;
			// Block types are 33 (0x21, extension), 44 (0x2C, image descriptor) and 59 (0x3B,
			// trailer); anything else sets status 1.
			switch (blockType) {
			case 0:
				break;
			case 33:
				extensionLabel = this.readByte();
				switch (extensionLabel) {
				case 249:
					this.readByte();
					int packed = this.readByte();
					// Disposal comes from bits 2 to 4 and transparency from bit 0; packed 0x09
					// gives disposal 2 with transparency, and disposal 0 is treated as 1.
					this.disposalMethod = (packed & 0x1C) >> 2;
					if (this.disposalMethod == 0)
						this.disposalMethod = 1;
					this.hasTransparency = (packed & 0x1) != 0;
					// Delay is stored in hundredths of a second, so 5 becomes 50 ms.
					this.frameDelay = this.readShort() * 10;
					this.transparentIndex = this.readByte() & 0xFF;
					this.readByte();
					break;
				case 255:
					// The first application block holds an 11-byte identifier; the following
					// sub-blocks are consumed either way.
					this.readBlock();
					String str = "";
					for (int j = 0; j < 11; j++)
						str = new StringBuffer().append(str).append((char) this.blockBuffer[j]).toString();
					if (str.equals("NETSCAPE2.0"))
						this.readAppBlocks();
					else
						this.skipBlocks();
					break;
				default:
					this.skipBlocks();
					break;
				}
				break;
			case 44:
				this.frameLeft = this.readShort();
				this.frameTop = this.readShort();
				this.frameWidth = this.readShort();
				this.frameHeight = this.readShort();
				int descriptorFlags = this.readByte();
				this.hasLocalColorTable = (descriptorFlags & 0x80) != 0;
				this.interlaced = (descriptorFlags & 0x40) != 0;
				// Size is 2 << n, so n=0 gives 2 entries and n=7 gives 256.
				this.localColorTableSize = 2 << (descriptorFlags & 0x7);
				if (this.hasLocalColorTable) {
					this.localColorTable = this.readColorTable(this.localColorTableSize);
					this.activeColorTable = this.localColorTable;
				} else {
					this.activeColorTable = this.globalColorTable;
					if (this.backgroundColorIndex == this.transparentIndex)
						this.bgColor = 0;
				}
				int savedTransparentColor = 0;
				if (this.hasTransparency && this.activeColorTable != null) {
					// The transparent entry is set to 0 so the drawing loop skips those pixels;
					// the saved colour is put back after the frame is stored.
					savedTransparentColor = this.activeColorTable[this.transparentIndex];
					this.activeColorTable[this.transparentIndex] = 0;
				}
				if (this.activeColorTable == null)
					this.status = 1;
				// readShort returns -1 when the stream has ended, so the negative checks catch a
				// truncated descriptor.
				if ((this.frameLeft < 0) || (this.frameTop < 0) || (this.frameWidth < 0) || (this.frameHeight < 0)
						|| ((long) this.frameWidth * this.frameHeight > Integer.MAX_VALUE))
					this.status = 1;
				if (!this.hasError()) {
					int pixelCount = this.frameWidth * this.frameHeight;
					// ensure enough space for pixels
					if ((this.indexedPixels == null) || (this.indexedPixels.length < pixelCount))
						this.indexedPixels = new byte[pixelCount];
					if (this.prefixTable == null)
						this.prefixTable = new short[4096];
					if (this.suffixTable == null)
						this.suffixTable = new byte[4096];
					if (this.pixelStack == null)
						this.pixelStack = new byte[4097];
					// LZW decoding of the image data
					int dataSize = this.readByte();
					// More than 11 would need codes wider than 12 bits; break leaves the switch
					// with status set, ending the block loop.
					if ((dataSize < 0) || (dataSize > 11)) {
						this.status = 1;
						break;
					}
					// With dataSize 8: clear is 256, end 257, the first free entry 258, and codes
					// start at 9 bits with mask 511.
					int clearCode = 1 << dataSize;
					int endCode = clearCode + 1;
					int available = clearCode + 2;
					int oldCode = -1;
					int codeSize = dataSize + 1;
					int codeMask = (1 << codeSize) - 1;
					for (int k = 0; k < clearCode; k++) {
						this.prefixTable[k] = 0;
						this.suffixTable[k] = (byte) k;
					}
					int count = 0;
					int first = 0;
					int datum = 0;
					int blockIndex = 0;
					int bits = 0;
					int top = 0;
					int pixelIndex = 0;
					int decoded = 0;
					// datum is a bit buffer filled low bits first, one byte per pass, until
					// codeSize bits are there; each pass with a non-empty stack emits one pixel.
					while (decoded < pixelCount) {
						if (top == 0) {
							if (bits < codeSize) {
								if (count == 0) {
									count = this.readBlock();
									// With no data left the loop ends and the remaining pixels are
									// set to index 0 below.
									if (count <= 0)
										break;
									blockIndex = 0;
								}
								datum += (this.blockBuffer[blockIndex] & 0xFF) << bits;
								bits += 8;
								blockIndex++;
								--count;
								continue;
							}
							int code = datum & codeMask;
							datum >>= codeSize;
							bits -= codeSize;
							if ((code > available) || (code == endCode))
								break;
							if (code == clearCode) {
								codeSize = dataSize + 1;
								codeMask = (1 << codeSize) - 1;
								available = clearCode + 2;
								oldCode = -1;
								continue;
							}
							// The first code after a clear is a literal and is emitted directly.
							if (oldCode == -1) {
								this.pixelStack[top++] = this.suffixTable[code];
								oldCode = code;
								first = code;
							} else {
								int inCode = code;
								// A code equal to the next free entry is not in the table yet; its
								// string is the previous string plus its first character, so first
								// is pushed and oldCode expanded.
								if (code == available) {
									this.pixelStack[top++] = (byte) first;
									code = oldCode;
								}
								// The prefix chain is walked back to a root, pushing suffixes, so
								// popping the stack gives the pixels in order.
								while (code > clearCode) {
									this.pixelStack[top++] = this.suffixTable[code];
									code = this.prefixTable[code];
								}
								first = this.suffixTable[code] & 0xFF;
								if (available >= 4096)
									break;
								this.pixelStack[top++] = (byte) first;
								this.prefixTable[available] = (short) oldCode;
								this.suffixTable[available] = (byte) first;
								available++;
								// Code width grows when available reaches a power of two: at 512
								// with 9 bits, codeSize becomes 10 and the mask 511+512=1023.
								if (((available & codeMask) == 0) && (available < 4096)) {
									codeSize++;
									codeMask += available;
								}
								oldCode = inCode;
							}
						}
						top--;
						this.indexedPixels[pixelIndex++] = this.pixelStack[top];
						decoded++;
					}
					for (int k = pixelIndex; k < pixelCount; k++)
						this.indexedPixels[k] = 0;
					// Consumes sub-blocks up to the terminator so the next readByte sees a block
					// type.
					this.skipBlocks();
					if (!this.hasError()) {
						this.frameCount++;
						this.frameImage = Image.createImage(this.width, this.height);
						int[] pixels = new int[this.width * this.height];
						if (this.prevDisposalMethod > 0) {
							// frameCount already counts this frame, so with frameCount 4
							// restoreIndex is 2 and getFrame(1), the frame before the previous
							// one, is the base; otherwise the canvas starts from zeros.
							if (this.prevDisposalMethod == 3) {
								int restoreIndex = this.frameCount - 2;
								if (restoreIndex > 0)
									this.previousImage = this.getFrame(restoreIndex - 1);
								else
									this.previousImage = null;
							}
							if (this.previousImage != null) {
								this.previousImage.getRGB(pixels, 0, this.width, 0, 0, this.width, this.height);
								// Disposal 2 clears the previous frame's rectangle, clipped to the
								// screen, to previousBgColor, or to 0 when this frame has
								// transparency.
								if (this.prevDisposalMethod == 2) {
									int fillColor = 0;
									if (!(this.hasTransparency))
										fillColor = this.previousBgColor;
									for (int row = 0; row < this.prevFrameHeight; row++) {
										int fillLine = this.prevFrameTop + row;
										if (fillLine >= this.height)
											break;
										int rowStart = fillLine * this.width + this.prevFrameLeft;
										int rowEnd = rowStart + this.prevFrameWidth;
										if (rowEnd > (fillLine + 1) * this.width)
											rowEnd = (fillLine + 1) * this.width;
										for (int k = rowStart; k < rowEnd; k++)
											pixels[k] = fillColor;
									}
								}
							}
						}
						int pass = 1;
						int increment = 8;
						int interlacedLine = 0;
						for (int row = 0; row < this.frameHeight; row++) {
							int line = row;
							if (this.interlaced) {
								if (interlacedLine >= this.frameHeight) {
									pass++;
									switch (pass) {
									case 2:
										interlacedLine = 4;
										break;
									case 3:
										interlacedLine = 2;
										increment = 4;
										break;
									case 4:
										interlacedLine = 1;
										increment = 2;
										break;
									}
								}
								line = interlacedLine;
								interlacedLine += increment;
							}
							// Lines below the screen are dropped and columns are clipped at its
							// right edge.
							if ((line += this.frameTop) < this.height) {
								int lineStart = line * this.width;
								int dest = lineStart + this.frameLeft;
								int destLimit = dest + this.frameWidth;
								if (lineStart + this.width < destLimit)
									destLimit = lineStart + this.width;
								int source = row * this.frameWidth;
								while (dest < destLimit) {
									int colorIndex = this.indexedPixels[source++] & 0xFF;
									int color = this.activeColorTable[colorIndex];
									// A zero entry, the transparent index or an unfilled slot,
									// leaves the canvas pixel as it is.
									if (color != 0)
										pixels[dest] = color;
									dest++;
								}
							}
						}
						// Alpha processing is on so zero pixels stay transparent.
						this.frameImage = Image.createRGBImage(pixels, this.width, this.height, true);
						this.frames.addElement(new StringUtil(this.frameImage, this.frameDelay));
						if (this.hasTransparency)
							this.activeColorTable[this.transparentIndex] = savedTransparentColor;
						// This frame's settings become the previous ones, and the per-frame fields
						// are reset so an image without its own control extension gets defaults.
						this.prevDisposalMethod = this.disposalMethod;
						this.prevFrameLeft = this.frameLeft;
						this.prevFrameTop = this.frameTop;
						this.prevFrameWidth = this.frameWidth;
						this.prevFrameHeight = this.frameHeight;
						this.previousImage = this.frameImage;
						this.previousBgColor = this.bgColor;
						this.disposalMethod = 0;
						this.hasTransparency = false;
						this.frameDelay = 0;
						this.localColorTable = null;
					}
					break;
				}
				break;
			case 59:
				done = true;
				break;
			default:
				this.status = 1;
				break;
			}
		}
	}

	/**
	 * Only the "GIF" prefix of the 6-byte signature is checked; the descriptor after it holds
	 * width, height, packed flags, the background index and one more byte, which is skipped.
	 */
	private void readHeader() {
		String str = "";
		for (int i = 0; i < 6; i++)
			str = new StringBuffer().append(str).append((char) this.readByte()).toString();
		if (!str.startsWith("GIF")) {
			this.status = 1;
			return;
		}
		this.width = this.readShort();
		this.height = this.readShort();
		if ((this.width <= 0) || (this.height <= 0) || ((long) this.width * this.height > Integer.MAX_VALUE)) {
			this.status = 1;
			return;
		}
		int j = this.readByte();
		this.hasGlobalColorTable = (j & 0x80) != 0;
		this.globalColorTableSize = 2 << (j & 0x7);
		this.backgroundColorIndex = this.readByte();
		this.readByte();
		if ((this.hasGlobalColorTable) && (!this.hasError())) {
			this.globalColorTable = this.readColorTable(this.globalColorTableSize);
			if (this.globalColorTable != null)
				this.bgColor = this.globalColorTable[this.backgroundColorIndex];
		}
	}

	private void readAppBlocks() {
		do
			this.readBlock();
		while ((this.blockSize > 0) && (!this.hasError()));
	}

	/**
	 * Little-endian: bytes 0x40, 0x01 give 320.
	 */
	private int readShort() {
		return this.readByte() | this.readByte() << 8;
	}

	/**
	 * Discards sub-blocks until a zero-length terminator or an error.
	 */
	private void skipBlocks() {
		do
			this.readBlock();
		while ((this.blockSize > 0) && (!this.hasError()));
	}
}
