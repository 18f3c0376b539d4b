/*
 * Text access for form items: a stored text and a separate display text.
 */
package unnamed;

public interface TextHolder {
	public void setText(String text);

	public String getText();

	public void setDisplayText(String text);
}
