/*
 * Describes a paper size in the unit it was read in and converts its width and height to another
 * unit, using 300 pixels per inch and 25.4 mm per inch. The results are then truncated to whole px
 * or mm, or to one decimal for inches.
 */
package com.startapp.startappocr.ocrdb;

public class Paper {
	public int id;
	public String name;
	public float width;
	public float height;
	public Unit unit;

	public float getWidth(Unit unit) {
		return adjustSize(getSize(this.width, unit), unit);
	}

	public float getHeight(Unit unit) {
		return adjustSize(getSize(this.height, unit), unit);
	}

	private float adjustSize(float size, Unit unit) {
		switch (unit) {
		case px:
			return (int) (size);
		case mm:
			return (int) (size);
		case in:
			// Truncates rather than rounds. For example, 210 mm converted to inches is 8.267,
			// which becomes 8.2.
			return (int) (size * 10) / (float) 10;
		}
		return size;
	}

	private float getSize(float size, Unit unit) {
		switch (this.unit) {
		case px:
			switch (unit) {
			case mm:
				return size / 300 * 25.4f;
			case in:
				return size / 300;
			}
			break;
		case mm:
			switch (unit) {
			case px:
				return size / 25.4f * 300;
			case in:
				return size / 25.4f;
			}
			break;
		case in:
			switch (unit) {
			case px:
				return size * 300;
			case mm:
				return size * 25.4f;
			}
			break;
		}
		// The same source and target unit falls through here unchanged.
		return size;
	}

	public enum Unit {
		mm, in, px
	}
}
