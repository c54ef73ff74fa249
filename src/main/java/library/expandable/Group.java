/*
 * Pairs a name with a Child list; getItems returns the stored list itself, not a copy.
 */
package library.expandable;

import java.util.ArrayList;

public class Group {
	private String Name;
	private ArrayList<Child> Items;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public ArrayList<Child> getItems() {
		return Items;
	}

	public void setItems(ArrayList<Child> Items) {
		this.Items = Items;
	}
}
