package de.valbenix.radioapp.model.spritpreise;

/**
 * One kind of complaint of the complaint form. The key is posted as the complaint type, the label
 * is shown in the spinner (through toString) and validate names the check of the message field
 * ("none", "price", ...).
 */
public class SpritpreiseComplaintTypeVO {

	private String key;
	private String label;
	private String validate;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	@Override
	public String toString() {
		return label;
	}
}
