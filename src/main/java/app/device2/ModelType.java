/*
 * Wraps a model name that must be non-null and non-empty, otherwise the constructor throws
 * IllegalArgumentException.
 */
package app.device2;

public class ModelType {

	private String name;

	public ModelType(String name) {
		if (name == null || name.equals("")) {
			throw new IllegalArgumentException();
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("ModelName : ").append(name).toString();
	}
}
