package unnamed;

/**
 * One colour component of a JPEG frame: its sampling factors and the quantisation table it uses.
 */
final class Component
{
	/**
	 * Plain fields with no checks; whoever fills them must supply the frame's values.
	 */
	int horizontalFactor;
	int verticalFactor;
	int quantTable;
}
