/*
 * Plain mutable holder for one name string, null until set.
 */
package library.expandable;

public class Child {
	private String Name;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
