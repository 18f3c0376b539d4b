/*
 * Decodes a baseline, 8-bit, Huffman-coded JPEG held in a byte array into a MIDP Image. decode
 * walks the markers in stream order: DQT and DHT fill the quantization and Huffman tables, the
 * frame header sets the sizes and allocates one byte plane per component, and the scan handler
 * entropy-decodes each 8×8 block, dequantizes it, runs a two-pass integer inverse DCT into the
 * shared pixels array and copies that into the component's plane. At EOI the planes are turned
 * into colors and painted one pixel at a time. All reads go through one cursor, dataPosition, so
 * tables and frame header must come before the scan that uses them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * decode creates new component and table objects on each call, but it does not reset the read
 * cursor or the maximum sampling factors, so a second call starts from where the first one
 * stopped.
 */
public final class JpegDecoder 
{
	private int width;
	private int height;
	/**
	 * paddedWidth is width rounded up to a whole number of MCUs. For example, width 100 with
	 * largest horizontal factor 2 gives MCUs 16 pixels wide, mcuColumns 7 and paddedWidth 112.
	 */
	private int paddedWidth;
	private int paddedHeight;
	private int componentCount;
	/**
	 * Indexed by table id 0..3. The 64 entries of each table stay in stream (zigzag) order,
	 * because the scan multiplies them into coefficients before reordering.
	 */
	private int[][] quantTables = new int[4][64];
	/**
	 * Indexed by the component id read from the stream, which may be 0..5, not by the component's
	 * position in the frame.
	 */
	private Component[] components = new Component[6];
	/**
	 * Indexed by table id. DHT only accepts ids 0 and 1, so entries 2 and 3 stay empty.
	 */
	private HuffmanTable[] dcTables = new HuffmanTable[4];
	private HuffmanTable[] acTables = new HuffmanTable[4];
	/**
	 * The largest sampling factors over all frame components. Times 8, they give the MCU size in
	 * pixels.
	 */
	private int maxHorizontalFactor;
	private int maxVerticalFactor;
	private int mcuColumns;
	private int mcuRows;
	/**
	 * One full-resolution plane per component with row stride paddedWidth. Subsampled components
	 * are replicated when they are written, so every plane has the same layout.
	 */
	private byte[][] componentData = new byte[5][];
	/**
	 * Maps the n-th coefficient in stream order to its row-major position in the 8×8 block.
	 */
	private int[] zigzagOrder = { 0, 1, 8, 16, 9, 2, 3, 10,
								 17, 24, 32, 25, 18, 11, 4, 5,
								 12, 19, 26, 33, 40, 48, 41, 34,
								 27, 20, 13, 6, 7, 14, 21, 28,
								 35, 42, 49, 56, 57, 50, 43, 36,
								 29, 22, 15, 23, 30, 37, 44, 51,
								 58, 59, 52, 45, 38, 31, 39, 46,
								 53, 60, 61, 54, 47, 55, 62, 63 };
	private Image image;
	private boolean finished = false; 
	private int dataLength;
	/**
	 * The single read cursor into data, shared by all reads, including the scan's refills and
	 * rewinds.
	 */
	private int dataPosition;
	private byte[] data;
	/**
	 * Scratch output of the inverse DCT: 64 row-major samples in 0..255, overwritten for every
	 * block.
	 */
	private int[] pixels = new int[64];
 
	
	// konstructor
	
	
	public JpegDecoder(final byte[] data)
	{
		// Only the reference is stored, so the caller's array is read in place.
		this.data = data;
		this.dataLength = this.data.length;
		this.dataPosition = 0;
	}
	
	
	// metody
	
	
	public final Image decode()
	{
		// Returns the painted image once EOI is reached. Returns null on a missing SOI, an
		// unsupported frame type, a bad table or scan header, a failed scan, or input that ends
		// before EOI.
		JpegDecoder jpeg = this;
		
		jpeg.image = null;
		for (int index = 0; index < 6; index++)
			jpeg.components[index] = new Component();
		for (int index = 0; index < 4; index++)
		{
			jpeg.dcTables[index] = new HuffmanTable();
			jpeg.acTables[index] = new HuffmanTable();
		}
		// 65496 is 0xFFD8, the SOI marker.
		if (jpeg.readUnsignedShort() == 65496) // ověření SOI
		{
			while (true)
			{			
				// A marker is 0xFF followed by a code. A first byte other than 0xFF leaves the
				// loop, and decode then returns image, which is still null because only EOI sets
				// it.
				int previousByte = jpeg.readUnsignedByte();
				int currentByte = jpeg.readUnsignedByte();
				
				if (previousByte != 255)
					break;
				// Extra 0xFF fill bytes before the marker code are skipped.
				while (currentByte == 255)
					currentByte = jpeg.readUnsignedByte();
				
				switch (currentByte)
				{
					// TEM and RST0..RST7 have no length field, so nothing more is read for them.
					case 1: case 208: case 209: case 210: case 211: case 212: case 213: case 214: case 215:
						break; 
					// SOF0, the baseline frame header and the only frame type accepted.
					case 192:
					{
						if (!jpeg.readFrameHeader())
							return null;
						break;
					}
					// Every other frame code from 0xC1 to 0xCF except DHT (0xC4) makes the decode
					// fail.
					case 193: case 194: case 195: case 197: case 198: case 199: 
					case 200: case 201: case 202: case 203: case 204: case 205: case 206: case 207:
					{
						return null;
					}
					case 196: // DHT
					{
						JpegDecoder jd = jpeg;
						HuffmanTable table;
						int tableClass;
						int tableId;
						int remaining;
						int[] huffmanCodeLengths = new int[16];
						boolean success = true;
						
						// The count covers the segment bytes after the 2-byte length field.
						// Several tables may share one segment, so tables are read until the count
						// is used up.
						remaining = jd.readUnsignedShort() - 2;
						while (remaining > 0)
						{
							int tableInfo = jd.readUnsignedByte();
							remaining--;
							// The low nibble is the table id. Bit 4 selects the class: 0 for DC, 1
							// for AC.
							tableId = tableInfo & 15;
							tableClass = tableInfo >> 4 & 1;
							if (tableId >= 2)
							{
								success = false;
								break;
							}
							if (tableClass == 0)
								table = jd.dcTables[tableId];
							else
								table = jd.acTables[tableId];
							
							// The 16 counts give how many codes have each length from 1 to 16. The
							// symbols follow in order of increasing length, and each is passed to
							// insert with its length jndex+1. For example, counts starting 0,2
							// mean the first two symbols get length 2.
							for (int index = 0; index < 16; index++)
								huffmanCodeLengths[index] = jd.readUnsignedByte();
							remaining -= 16;
							for (int jndex = 0; jndex < 16; jndex++) 
								for (int kndex = 0; kndex < huffmanCodeLengths[jndex]; kndex++)
								{
									int symbol = jd.readUnsignedByte();
									remaining--;
									table.insert((jndex + 1), symbol);
								}
						}
						if (!success)
							return null;
						break;
					}
					case 217: // EOI
					{ 
						JpegDecoder jd = jpeg;
						int index = 0;
						
						// Only the true width and height are painted. The padding in the planes is
						// skipped, but it is still counted in index.
						jd.image = Image.createImage(jd.width, jd.height); 
						Graphics graphics = jd.image.getGraphics();
						// Exactly three components are treated as Y, Cb, Cr in planes 0, 1 and 2.
						// Any other count paints plane 0 as gray.
						if (jd.componentCount == 3)
							for (int row = 0; row < jd.paddedHeight; row++)
							{
								// Rows past the true height still advance index by a full stride,
								// so index always equals row*paddedWidth+col.
								if (row >= jd.height)
								{
									index += jd.paddedWidth;
									continue;
								}
								for (int col = 0; col < jd.paddedWidth; col++)
								{
									if (col >= jd.width)
									{
										index++;
										continue;
									}
									
									int luma = jd.componentData[0][index] & 255;
									int cb = jd.componentData[1][index] & 255; 
									cb -= 128;
									int cr = jd.componentData[2][index] & 255;
									cr -= 128;
									// YCbCr to RGB in integer arithmetic, in thousandths and
									// hundred-thousandths. For example, Y=100, Cb=128, Cr=200
									// gives cr=72, r=100+100944/1000=200, g=100-5141808/100000=49
									// and b=100.
									int r = (luma + (1402 * cr) / 1000);
									if (r > 255) r = 255;
									else if (r < 0) r = 0;
									int g = (luma - ((34414 * cb + 71414 * cr) / 100000));
									if (g > 255) g = 255;
									else if (g < 0) g = 0;
									int b = (luma + (1772 * cb) / 1000);
									if (b > 255) b = 255;
									else if (b < 0)	b = 0;
									// Packs the color as 0xRRGGBB.
									graphics.setColor((r << 16) + (g << 8) + b);
									// A line whose two endpoints are the same paints a single
									// pixel.
									graphics.drawLine(col, row, col, row);
									index++;
								}
							}
						else
							for (int row = 0; row < jd.paddedHeight; row++)
							{
								if (row >= jd.height)
								{
									index += jd.paddedWidth;
									continue;
									
								}
								for (int col = 0; col < jd.paddedWidth; col++)
								{
									if (col >= jd.width)
									{
										index++;
										continue;
									}
									
									int gray = jd.componentData[0][index] & 255;
															
									// The gray level is copied into all three channels.
									graphics.setColor((gray << 16) + (gray << 8) + gray);
									graphics.drawLine(col, row, col, row);
									index++;
								}
							}
						return jd.image;
					}
					case 218: // SOS
					{
						JpegDecoder jd = jpeg;
						
						// Refill chunk size. A refill happens only when 30 or fewer bytes are
						// left, so the window in value holds at most 130 bytes.
						final int dataSizeLimit = 100;
						int componentCount;
						int[] componentIds = new int[4];
						int[] previousDCIds = new int[4];
						int[] dcTableIds = new int[4];
						int[] acTableIds = new int[4];
						boolean success = true;
						
						// The segment length is read and ignored, and the fields are parsed one by
						// one.
						jd.readUnsignedShort();
						// The scan must name 1 to 4 components. Otherwise the decode fails.
						if ((componentCount = jd.readUnsignedByte()) > 0 && componentCount <= 4)
						{
							for (int index = 0; index < componentCount; index++)
							{
								// Component ids above 5 are rejected because components has 6
								// entries.
								if ((componentIds[index] = jd.readUnsignedByte()) > 5)
								{
									success = false;
									break;
								}
								int id = jd.readUnsignedByte();
								// The high nibble selects the DC table and the low nibble the AC
								// table. Both must be 3 or less.
								dcTableIds[index] = id >> 4;
								acTableIds[index] = id & 15;
								if (dcTableIds[index] > 3 || acTableIds[index] > 3)
								{
									success = false;
									break;
								}
							}
							if (!success)
								return null;
							// Skips the three bytes for spectral start, spectral end and
							// approximation, which are not used.
							jd.skip(3);
							// The running DC predictor for each scan position. It is reset when a
							// restart marker appears.
							int[] previousDC = new int[4];
							// Coefficients of the current block, indexed by coefficient position
							// in stream order.
							int[] block = new int[100];
							int[] data = new int[64];
							// A sliding window of raw scan bytes. pos is the first byte not yet
							// used, max is the number of bytes from pos to the end of the window,
							// and i is the bit offset within value[pos].
							int[] value = new int[140];
							int max = 0;
							int pos = 0;
							int i = 0;
							// Set to 1 once the input is exhausted, which stops any further
							// refills.
							int finishedMCUs = 0;
							// Carries pos, i and max into HuffmanTable.decode and back out through
							// count, head and tail.
							IntBuffer intBuffer = new IntBuffer();
							for (int index2 = 0; index2 < 4; index2++)
							{
								previousDCIds[index2] = 0;
								previousDC[index2] = 0;
							}
							intBuffer.values = value;
							// Each pass of this loop decodes one MCU: for each scan component in
							// turn, horizontalFactor*verticalFactor blocks. The loop ends only
							// through break scan, or restarts through continue scan at a restart
							// marker.
							scan:
							while (true)
							{
								for (int bufferIndex = 0; bufferIndex < componentCount; bufferIndex++)
								{
									HuffmanTable dcTable = jd.dcTables[dcTableIds[bufferIndex]];
									HuffmanTable acTable = jd.acTables[acTableIds[bufferIndex]];
									int id = componentIds[bufferIndex];
									
									for (int blockIndex = 0; blockIndex < jd.components[id].horizontalFactor * jd.components[id].verticalFactor; blockIndex++)
									{
										int coefficient = 0;
										
										// Each pass either reads one Huffman symbol with its extra
										// bits (while coefficient is below 64) or, once the block
										// is full, converts and stores it and breaks to the next
										// block.
										while (true)
										{
											decodeBlock:
											{
												if (coefficient < 64)
												{
													// Moves the unread bytes to the front of value and
													// appends up to dataSizeLimit new bytes.
													if (max <= 30 && finishedMCUs == 0)
													{							
														for (int bufferIndex2 = 0; bufferIndex2 < max; bufferIndex2++)
															value[bufferIndex2] = value[pos + bufferIndex2]; // přesypání bufferu
														pos = 0;
														int dataSize;
														if (jd.dataLength - jd.dataPosition > dataSizeLimit)
															dataSize = dataSizeLimit;
														else
															dataSize = jd.dataLength - jd.dataPosition; 
														for (int bufferIndex2 = 0; bufferIndex2 < dataSize; bufferIndex2++)
															value[max + bufferIndex2] = jd.readUnsignedByte();
														max += dataSize;
														if (jd.dataPosition == jd.dataLength)
															finishedMCUs = 1;
													}
													intBuffer.count = pos;
													intBuffer.head = i;
													intBuffer.tail = max;
													boolean state;
													int huffmanSymbol;
													// Coefficient 0 is decoded with the DC table and all
													// others with the AC table. The symbol is read from
													// the static HuffmanTable.lastValue right after each
													// call, before any other decode can overwrite it.
													if (coefficient == 0)
													{
														state = dcTable.decode(intBuffer);
														huffmanSymbol = HuffmanTable.lastValue;
													}
													else
													{
														state = acTable.decode(intBuffer);
														huffmanSymbol = HuffmanTable.lastValue;
													}
													pos = intBuffer.count;
													max = intBuffer.tail;
													// Whole bytes are already counted in pos, so only
													// the bit offset within the current byte is kept.
													i = intBuffer.head % 8;
													// An empty window means the scan ran out of data,
													// and the decode returns null.
													if (max <= 0)
													{
														success = false;
														break scan;
													}
													// When no symbol matches, control falls out of
													// decodeBlock into the marker search below.
													if (state)
													{
														int[] valueBits = new int[4];
														
														if (coefficient == 0)
														{
															int result;
															// For DC, the symbol is the number of extra bits
															// that follow. Symbol 0 means a difference of 0.
															if (huffmanSymbol != 0)
															{
																int remainingBits = huffmanSymbol;
																int currentIndex = 0;
																int offset = i;
																// At a byte boundary, 0xFF followed by 0x00 is
																// stuffing and is stepped over. 0xFF followed by
																// anything else is a marker, which ends the block
																// and starts the marker search.
																if (i == 0)
																{
																	if (value[pos] == 255)
																	{
																		while (value[pos + 1] == 255)
																		{
																			pos++;
																			max--;
																		}
																		if (value[pos + 1] != 0)
																			break decodeBlock;
																	}
																	else if (value[pos] == 0 && value[pos - 1] == 255)
																	{
																		pos++;
																		max--;
																		if (value[pos] == 255)
																		{
																			while (value[pos + 1] == 255)
																			{
																				pos++;
																				max--;
																			}
																			if (value[pos + 1] != 0)
																				break decodeBlock;
																		}
																	}
																}
																// Collects up to four bytes holding remainingBits
																// bits that start at offset. For example, with i=5
																// and 6 bits, the first byte gives 3 bits, so pos
																// advances and i becomes 0. The next byte gives the
																// other 3 bits, so i becomes 3 and the loop stops.
																while (remainingBits > 0 && currentIndex < 4)
																{
																	int remaining = 8 - i;
																	valueBits[currentIndex] = value[pos];
																	if (remainingBits >= remaining)
																	{
																		pos++;
																		i = 0;
																		max--;
																	}
																	else
																		i += remainingBits;
																	remainingBits -= remaining;
																	currentIndex++;
																	// The same stuffing and marker check runs every time
																	// a byte boundary is crossed.
																	if (i == 0)
																	{
																		if (value[pos] == 255)
																		{
																			while (value[pos + 1] == 255)
																			{
																				pos++;
																				max--;
																			}
																			if (value[pos + 1] != 0)
																				break decodeBlock;
																		}
																		else if (value[pos] == 0 && value[pos - 1] == 255)
																		{
																			pos++;
																			max--;
																			if (value[pos] == 255)
																			{
																				while (value[pos + 1] == 255)
																				{
																					pos++;
																					max--;
																				}
																				if (value[pos + 1] != 0)
																					break decodeBlock;
																			}
																		}
																	}
																}
																// Packs the bytes big-endian and shifts left by
																// offset, so the first extra bit lands in bit 31.
																int bits = (valueBits[0] & 255) << 24;
																bits += (valueBits[1] & 255) << 16;
																bits += (valueBits[2] & 255) << 8;
																bits += valueBits[3] & 255;
																int valueBits2 = bits << offset;
																// In JPEG's extra-bit coding, a leading 1 means the
																// top n bits are the value as they stand. A leading
																// 0 means the value is negative. For example, with
																// n=3, the bits 010 invert to 101, which is 5, so
																// the value is -5. The bits 110 give 6.
																if (valueBits2 >= 0)
																{
																	valueBits2 = ~valueBits2;
																	valueBits2 = valueBits2 >>> (32 - huffmanSymbol);
																	result = 0 - valueBits2;
																}
																else
																	result = valueBits2 >>> (32 - huffmanSymbol);	
															}
															else
																result = 0;
															// DC is coded as the difference from the previous
															// block at the same scan position.
															previousDC[bufferIndex] += result;
															block[0] = previousDC[bufferIndex];
															coefficient++;
															continue;
														}
														else // zjištění koeficientů
														{
															// Symbol 0 (end of block) zeroes every remaining
															// coefficient. Symbol 240 (0xF0) stands for 16
															// zeros.
															if (huffmanSymbol == 0)
															{
																for (; coefficient < 64; coefficient++)
																	block[coefficient] = 0;
																continue;
															}
															
															if (huffmanSymbol == 240)
															{
																for (int bufferIndex2 = 0; bufferIndex2 < 16; bufferIndex2++)
																{
																	block[coefficient] = 0;
																	coefficient++;
																}
																continue;
															}
															// The high nibble is the run of zeros before the
															// coefficient and the low nibble its bit size. For
															// example, 0x23 means two zeros, then a 3-bit value.
															int bits = huffmanSymbol >> 4;
															int huffmanSymbol2 = huffmanSymbol & 15;
															
															for (int bufferIndex2 = 0; bufferIndex2 < bits; bufferIndex2++)
															{
																block[coefficient] = 0;
																coefficient++;
															}
															if (huffmanSymbol2 != 0)
															{
																int remainingBits = huffmanSymbol2;
																int currentIndex = 0;
																int offset = i;
																if (i == 0)
																{
																	if (value[pos] == 255)
																	{
																		while (value[pos + 1] == 255)
																		{
																			pos++;
																			max--;
																		}
																		if (value[pos + 1] != 0)
																			break decodeBlock;
																	}
																	else if (value[pos] == 0 && value[pos - 1] == 255)
																	{
																		pos++;
																		max--;
																		if (value[pos] == 255)
																		{
																			while (value[pos + 1] == 255)
																			{
																				pos++;
																				max--;
																			}
																			if (value[pos + 1] != 0)
																				break decodeBlock;
																		}
																	}
																}
																while (remainingBits > 0 && currentIndex < 4)
																{
																	int remaining = 8 - i;
																	valueBits[currentIndex] = value[pos];
																	if (remainingBits >= remaining)
																	{
																		pos++;
																		i = 0;
																		max--;
																	}
																	else
																		i += remainingBits;
																	remainingBits -= remaining;
																	currentIndex++;
																	if (i == 0)
																	{
																		if (value[pos] == 255)
																		{
																			while (value[pos + 1] == 255)
																			{
																				pos++;
																				max--;
																			}
																			if (value[pos + 1] != 0)
																				break decodeBlock;
																		}
																		else if (value[pos] == 0 && value[pos - 1] == 255)
																		{
																			pos++;
																			max--;
																			if (value[pos] == 255)
																			{
																				while (value[pos + 1] == 255)
																				{
																					pos++;
																					max--;
																				}
																				if (value[pos + 1] != 0)
																					break decodeBlock;
																			}
																		}
																	}
																}
																int bits2 = (valueBits[0] & 255) << 24;
																bits2 += (valueBits[1] & 255) << 16;
																bits2 += (valueBits[2] & 255) << 8;
																bits2 += valueBits[3] & 255;
																int valueBits2 = bits2 << offset;
																int valueBits3;
																if (valueBits2 >= 0)
																{
																	valueBits2 = ~valueBits2;
																	valueBits2 = valueBits2 >>> (32 - huffmanSymbol2);
																	valueBits3 = 0 - valueBits2;
																}
																else
																	valueBits3 = valueBits2 >>> (32 - huffmanSymbol2);
																block[coefficient] = valueBits3;
																coefficient++;
															}
															continue;	
														}
													}
												}
												else if (coefficient <= 64) // převod koeficientů do pixelů
												{
													int[] quantTable = jd.quantTables[jd.components[id].quantTable];
													
													for (int bufferIndex2 = 0; bufferIndex2 < 64; bufferIndex2++)
													{
														// Dequantizes in stream order, then uses zigzagOrder
														// to place each value in row-major order in data.
														block[bufferIndex2] *= quantTable[bufferIndex2];
														data[jd.zigzagOrder[bufferIndex2]] = block[bufferIndex2];
													}
													// column pass into a temporary workspace
													int[] workspace = new int[64];
													int bufferIndex2 = 0;
													int index2 = 0;
													// Column pass. bufferIndex2 is the column, and
													// data[bufferIndex2+8k] is row k. Results go to the
													// same positions in workspace.
													for (int bufferIndex3 = 8; bufferIndex3 > 0; bufferIndex3--)
													{
														int temp = data[bufferIndex2 + 8] | data[bufferIndex2 + 16] 
																| data[bufferIndex2 + 24] | data[bufferIndex2 + 32]
																| data[bufferIndex2 + 40] | data[bufferIndex2 + 48]
																| data[bufferIndex2 + 56];
														// When every AC term of the column is zero, all
														// eight outputs equal the DC term times 4. The full
														// path gives the same scale: a shift left by 13,
														// then roundShift by 11.
														if (temp == 0)
														{
															int temp2 = data[bufferIndex2] << 2;
															workspace[index2] = temp2;
															workspace[index2 + 8] = temp2;
															workspace[index2 + 16] = temp2;
															workspace[index2 + 24] = temp2;
															workspace[index2 + 32] = temp2;
															workspace[index2 + 40] = temp2;
															workspace[index2 + 48] = temp2;
															workspace[index2 + 56] = temp2;
															bufferIndex2++;
															index2++;
														}
														else
														{
															int temp2_1 = data[bufferIndex2 + 16];
															int temp3_1 = data[bufferIndex2 + 48];
															int m1 = (temp2_1 + temp3_1) * 4433;
															int n2 = m1 + temp3_1 * -15137;
															int n3 = m1 + temp2_1 * 6270;
															// The even part comes from rows 0, 2, 4 and 6, and
															// the odd part from rows 1, 3, 5 and 7. DC terms are
															// shifted left by 13 to match the scale of the
															// constant products, and each output is even part
															// plus or minus odd part.
															int m2 = (data[bufferIndex2] + data[bufferIndex2 + 32]) << 13;
															int temp4_1 = (data[bufferIndex2] - data[bufferIndex2 + 32]) << 13;
															int temp5_1 = m2 + n3;
															int temp6_1 = m2 - n3;
															int temp7_1 = temp4_1 + n2;
															int temp8_1 = temp4_1 - n2;
															int temp9_1 = data[bufferIndex2 + 56];
															int temp10_1 = data[bufferIndex2 + 40];
															int temp11_1 = data[bufferIndex2 + 24];
															int temp12_1 = data[bufferIndex2 + 8];
															int temp13_1 = temp9_1 + temp12_1;
															int temp14_1 = temp10_1 + temp11_1;
															int temp15_1 = temp9_1 + temp11_1;
															int temp16_1 = temp10_1 + temp12_1;
															int temp17_1 = (temp15_1 + temp16_1) * 9633;
															temp9_1 *= 2446;
															temp10_1 *= 16819;
															temp11_1 *= 25172;
															temp12_1 *= 12299;
															temp13_1 *= -7373;
															temp14_1 *= -20995;
															temp15_1 *= -16069;
															temp16_1 *= -3196;
															temp15_1 += temp17_1;
															temp16_1 += temp17_1;
															temp9_1 += temp13_1 + temp15_1;
															temp10_1 += temp14_1 + temp16_1;
															temp11_1 += temp14_1 + temp15_1;
															temp12_1 += temp13_1 + temp16_1;
															workspace[index2] = roundShift(temp5_1 + temp12_1, 11);
															workspace[index2 + 56] = roundShift(temp5_1 - temp12_1, 11);
															workspace[index2 + 8] = roundShift(temp7_1 + temp11_1, 11);
															workspace[index2 + 48] = roundShift(temp7_1 - temp11_1, 11);
															workspace[index2 + 16] = roundShift(temp8_1 + temp10_1, 11);
															workspace[index2 + 40] = roundShift(temp8_1 - temp10_1, 11);
															workspace[index2 + 24] = roundShift(temp6_1 + temp9_1, 11);
															workspace[index2 + 32] = roundShift(temp6_1 - temp9_1, 11);
															bufferIndex2++;
															index2++;
														}
													}
													// row pass into the pixel block
													for (int row = 0; row < 8; row++)
													{
														index2 = row << 3;
														int temp7 = workspace[index2 + 2];
														int temp8 = workspace[index2 + 6];
														int temp = (temp7 + temp8) * 4433;
														int temp2 = temp + temp8 * -15137;
														int temp3 = temp + temp7 * 6270;
														int temp4 = (workspace[index2] + workspace[index2 + 4]) << 13;
														int temp5 = (workspace[index2] - workspace[index2 + 4]) << 13;
														int temp6 = temp4 + temp3;
														temp7 = temp4 - temp3;
														temp8 = temp5 + temp2;
														int temp9 = temp5 - temp2;
														int temp10 = workspace[index2 + 7]; 
														int temp11 = workspace[index2 + 5]; 
														int temp12 = workspace[index2 + 3]; 
														int temp13 = workspace[index2 + 1]; 
														int temp14 = temp10 + temp13;
														int temp15 = temp11 + temp12;
														int temp16 = temp10 + temp12;
														int temp17 = temp11 + temp13;
														int temp18 = (temp16 + temp17) * 9633;
														temp10 *= 2446;
														temp11 *= 16819;
														temp12 *= 25172;
														temp13 *= 12299;
														temp14 *= -7373;
														temp15 *= -20995;
														temp16 *= -16069;
														temp17 *= -3196;
														temp16 += temp18;
														temp17 += temp18;
														temp10 += temp14 + temp16;
														temp11 += temp15 + temp17;
														temp12 += temp15 + temp16;
														temp13 += temp14 + temp17;
														temp14 = roundShift(temp6 + temp13, 18) + 128;
														jd.pixels[index2] = clamp(temp14);
														temp15 = roundShift(temp6 - temp13, 18) + 128;
														jd.pixels[index2 + 7] = clamp(temp15);
														temp16 = roundShift(temp8 + temp12, 18) + 128;
														jd.pixels[index2 + 1] = clamp(temp16);
														temp17 = roundShift(temp8 - temp12, 18) + 128;
														jd.pixels[index2 + 6] = clamp(temp17);
														temp18 = roundShift(temp9 + temp11, 18) + 128;
														jd.pixels[index2 + 2] = clamp(temp18);
														int temp19 = roundShift(temp9 - temp11, 18) + 128;
														jd.pixels[index2 + 5] = clamp(temp19);
														int temp20 = roundShift(temp7 + temp10, 18) + 128;
														jd.pixels[index2 + 3] = clamp(temp20);
														temp7 = roundShift(temp7 - temp10, 18) + 128;
														jd.pixels[index2 + 4] = clamp(temp7);
													}
													// vložení bloku do celé jpg matice
													int blockNumber = previousDCIds[bufferIndex];
													int[] pixelBlock = jd.pixels;
													// The plane is chosen by the scan position, not by
													// the component id.
													byte[] chData = jd.componentData[bufferIndex];
													int cBlock = blockNumber / (jd.components[id].horizontalFactor * jd.components[id].verticalFactor);
													int blockInCBlock = blockNumber % (jd.components[id].horizontalFactor * jd.components[id].verticalFactor);
													int x2 = cBlock % jd.mcuColumns;
													int y2 = cBlock / jd.mcuColumns;
													int cx = blockInCBlock % jd.components[id].horizontalFactor;
													int cy = blockInCBlock / jd.components[id].horizontalFactor;
													
													// Blocks that fall outside the MCU grid are dropped.
													if (x2 < jd.mcuColumns && y2 < jd.mcuRows)
													{
														int startX = x2 * (jd.maxHorizontalFactor << 3);
														int startY = y2 * (jd.maxVerticalFactor << 3);
														// Replication factors for subsampled components. For
														// example, with a largest factor of 2 and a
														// component factor of 1, xBlock is 2 and the block
														// covers 16 plane columns.
														int xBlock = jd.maxHorizontalFactor / jd.components[id].horizontalFactor;
														int yBlock = jd.maxVerticalFactor / jd.components[id].verticalFactor;
														int xMin = xBlock << 3;
														int yMin = yBlock << 3;
														int indexStart = jd.paddedWidth * (startY + cy * yMin) + startX + cx * xMin;
														
														for (int y = 0; y < yBlock; y++)
															for (int x = 0; x < xBlock; x++)
															{
																int j = 0;
																for (int pixelRow = 0; pixelRow < 8; pixelRow++)
																{
																	// Sample (pixelRow, pixelCol) is written to plane
																	// row y+pixelRow*yBlock and column
																	// x+pixelCol*xBlock, for every x and y, so each
																	// sample fills an xBlock×yBlock patch.
																	int k = indexStart + (y + pixelRow * yBlock) * jd.paddedWidth + x;
																	for (int pixelCol = 0; pixelCol < 8; pixelCol++)
																	{
																		chData[k] = (byte) pixelBlock[j];
																		j++;
																		k += xBlock;
																	}
																}
															}
													}
													previousDCIds[bufferIndex]++;
													break;
												}
											}
											// look for the next marker in the entropy-coded data
											do
											{
												int previousControlByte = value[pos];
												int controlByte = value[pos + 1];
												
												if (previousControlByte == 255 && controlByte != 255 && controlByte != 0)
												{
													// RST0..RST7 reset every DC predictor, step over the
													// marker and start a new MCU. Any blocks left in the
													// current MCU are skipped.
													if (controlByte >= 208 && controlByte <= 215)
													{
														for (int bufferIndex2 = 0; bufferIndex2 < 4; bufferIndex2++)
															previousDC[bufferIndex2] = 0;
														pos += 2;
														i = 0;
														max -= 2;
														continue scan;
													}
													// For any other marker, the cursor is moved back by
													// max bytes, to where value[pos] was read, so the
													// outer marker loop reads that marker next.
													jd.skip(-max);
													break scan;
												}
												if (max <= 30 && finishedMCUs == 0)
												{
													for (int k = 0; k < max; k++)
														value[k] = value[pos + k];
													pos = 0;
													int dataSize;
													
													if (jd.dataLength - jd.dataPosition > dataSizeLimit)
														dataSize = dataSizeLimit;
													else
														dataSize = jd.dataLength - jd.dataPosition;
													for (int k = 0; k < dataSize; k++)
														value[max + k] = jd.readUnsignedByte();
													max += dataSize;
													if (jd.dataPosition == jd.dataLength)
														finishedMCUs = 1;
												}
												pos++;
												max--;
											}
											while (max > 0);
											// The data ran out before a marker was found. success
											// is still true, so the decode goes on to the next
											// marker read.
											break scan;
										}
									}
								}
							}
							if (!success)
								return null;
						}
						else
						{
							return null;
						}
						break;
					}
					case 219: // DQT
					{
						JpegDecoder jd = jpeg;
						int precision;
						int quantId;
						// DQT may hold several tables. A count that goes below zero means a table
						// ran past the segment, and the decode fails.
						int remaining = jpeg.readUnsignedShort() - 2;
						boolean success = true;
						
						while (remaining > 0)
						{
							int tableInfo = jd.readUnsignedByte();
							remaining--;
							quantId = tableInfo & 15;
							// Only 8-bit precision (0) and table ids 0..3 are accepted.
							precision = tableInfo >> 4;
							if (precision != 0 || quantId >= 4)
							{
								success = false;
								break;
							}
							for (int index = 0; index < 64; index++)
								jd.quantTables[quantId][index] = jd.readUnsignedByte();
							remaining -= 64;
						}
						if (remaining < 0)
							success = false;
						if (!success)
							return null;
						break;
					}
					case 221: // DRI
					{
						JpegDecoder jd = jpeg;
						
						// The DRI length must be 4. The restart interval is read and discarded,
						// and restarts are found by the RST markers in the scan.
						if (jpeg.readUnsignedShort() != 4)
							return null;
						jd.readUnsignedShort();
						break;
					}
					default: 
					{
						// APPn, COM and any other segment with a length field are skipped whole.
						jpeg.skip(jpeg.readUnsignedShort() - 2);
						break;
					}
				}
			}
		}
		else
		{
			return null;
		}
		return jpeg.image;	
	}
	
	
	/**
	 * Parses an SOF0 header. Returns false on a precision other than 8, a zero height or width, a
	 * component count of 0 or above 5, a component id above 5, a sampling factor of 0 or above 4,
	 * a quantization table id of 4 or more, a plane size too large for an int, or an allocation
	 * failure. On success, it sets the sizes and sampling factors, lays out the MCU grid and
	 * allocates the planes.
	 */
	private boolean readFrameHeader()
	{
		int componentId;
		int byte2;
		int byte1;
		boolean error = false;
		
		// The segment length is read and ignored.
		readUnsignedShort();
		if (readUnsignedByte() != 8)
		{
			return false;
		}
		else
		{
			height = readUnsignedShort();
			width = readUnsignedShort();
			if (height != 0)	
				if (width != 0)	
				{
					componentCount = readUnsignedByte();
					if (componentCount == 0 || componentCount > componentData.length)
						return false;
					for (int index = 0; index < componentCount; index++) // Daten für jede Komponente auslesen
					{
						if ((componentId = readUnsignedByte()) > 5) 
							return false;
						byte2 = readUnsignedByte();
						byte1 = readUnsignedByte();
						components[componentId].horizontalFactor = byte2 >> 4;
						components[componentId].verticalFactor = byte2 & 15;
						components[componentId].quantTable = byte1;
						if (components[componentId].horizontalFactor == 0 || components[componentId].verticalFactor == 0)
							return false;
						if (components[componentId].horizontalFactor > 4 || components[componentId].verticalFactor > 4)
							return false;
						if (byte1 >= quantTables.length)
							return false;
						if (maxHorizontalFactor < components[componentId].horizontalFactor)
							maxHorizontalFactor = components[componentId].horizontalFactor;
						if (maxVerticalFactor < components[componentId].verticalFactor)
							maxVerticalFactor = components[componentId].verticalFactor;
					}
					// Ceiling division gives the MCU count. For example, height 50 with a largest
					// vertical factor of 1 gives (50+7)/8 = 7 rows.
					mcuColumns = (width + (maxHorizontalFactor << 3) - 1) / (maxHorizontalFactor << 3);
					mcuRows = (height + (maxVerticalFactor << 3) - 1) / (maxVerticalFactor << 3);
					// Multiplication binds tighter than the shift, so this is
					// (mcuColumns*maxHorizontalFactor)*8.
					paddedWidth = mcuColumns * maxHorizontalFactor << 3;
					paddedHeight = mcuRows * maxVerticalFactor << 3;
					// Checks that paddedWidth*paddedHeight fits in an int before the planes are
					// allocated.
					if (paddedWidth <= 0 || paddedHeight <= 0 || paddedWidth > Integer.MAX_VALUE / paddedHeight)
						return false;
					for (int index = 0; index < componentCount; index++)
						try
						{
							// Each plane gets its own array, and running out of memory turns into
							// a false return instead of an error.
							componentData[index] = new byte[paddedWidth * paddedHeight];
						}
						catch (OutOfMemoryError ex)
						{
							error = true;
							break;
						}
					if (error)	
						return false;
					return true;
				}
			
		}
		return false;
	}
	
	private static int roundShift(int value, int shift)
	{
		// Adds half of 2 to the power shift before an arithmetic shift, so the result is rounded
		// to the nearest value with halves going up. For example, roundShift(5,1) is 3 and
		// roundShift(-5,1) is -2. The subtraction binds before the shift.
		int temp = 1 << shift - 1;
		value = value + temp;
		value = value >> shift;
		return value;
	}
	
	private static int clamp(int value)
	{
		// Limits a sample to 0..255.
		if (value > 255)
			value = 255;
		else if (value < 0)
			value = 0;
		return value;
	}
	

	// pomocné metody
	
	
	private void skip(final int count)
	{
		// Keeps the cursor within 0..dataLength. A negative count moves it back, which the scan
		// uses to rewind to a marker.
		if (dataPosition + count >= dataLength)
		{
			dataPosition = dataLength;
			return;
		}
		if (dataPosition + count < 0)
		{
			dataPosition = 0;
			return;
		}
		dataPosition += count;
	}
	
	
	private int readUnsignedByte()
	{
		int result;
		
		// At the end of the data, returns 0 without moving, so reads past the end give zeros
		// instead of an exception.
		if (dataPosition == dataLength)
			return 0;
		// Java bytes are signed, so adding 256 gives 0..255.
		if ((result = data[dataPosition]) < 0)
			result += 256;
		if (dataPosition + 1 <= dataLength)
			dataPosition++;
		return result;
	}
	

	private int readUnsignedShort()
	{
		// Big-endian. Java evaluates the left operand first, so the high byte is read first, and
		// XOR acts like OR because the two bytes do not overlap.
		return (readUnsignedByte() << 8) ^ readUnsignedByte();
	}
}
