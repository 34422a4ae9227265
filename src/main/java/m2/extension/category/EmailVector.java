package m2.extension.category;

/**
 * An email address with its category; two are equal when both the email and the category are.
 */
public class EmailVector {
	private String email;
	private String category;

	public EmailVector(String email, String category) {
		this.email = email;
		this.category = category;
	}

	public String getEmail() {
		return email;
	}

	public String getCategory() {
		return category;
	}

	@Override
	public int hashCode() {
		return email.hashCode() * 31 + category.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EmailVector))
			return false;
		EmailVector other = (EmailVector) obj;
		return email.equals(other.email) && category.equals(other.category);
	}
}
