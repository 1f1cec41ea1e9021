/*
 * Builds a fixed table of 72 default areas in a static initializer. Each area has an id from 1 to
 * 72, a name and an image index that cycles through 0 to 11. Every area gets the label at
 * floorArray[5], which is "1F". Indices 0 to 11 fall within the first twelve entries of
 * ResourceHelper's image array, which are the area icons.
 */
package cc.ralnero.smarthome.res;

public class AreaResHelper {

	/**
	 * Floor labels run from lowest to highest, so index 0 is "-5F" and index 5 is "1F". This field
	 * is declared above the static block, so it is already filled when the block builds the areas.
	 */
	public static String[] floorArray = new String[] { "-5F", "-4F", "-3F",
			"-2F", "-1F", "1F", "2F", "3F", "4F", "5F", "6F", "7F", "8F", "9F" };

	/**
	 * Set once by the static block below. The getter hands out this same array, so any change a
	 * caller makes to it is seen by every later caller.
	 */
	public static DefaultArea[] defaultAreaArray;

	public static DefaultArea[] getDefaultAreaArray() {
		return defaultAreaArray;
	}

	static {

		// The third argument is an index into the internal image array
		DefaultArea[] tmp = new DefaultArea[] {
				new DefaultArea(1, "玄关", 0),
				new DefaultArea(2, "客厅", 1),
				new DefaultArea(3, "餐厅", 2),
				new DefaultArea(4, "走廊", 3),
				new DefaultArea(5, "主卫", 4),
				new DefaultArea(6, "书房", 5),
				new DefaultArea(7, "娱乐", 6),
				new DefaultArea(8, "阳台", 7),
				new DefaultArea(9, "主卧", 8),
				new DefaultArea(10, "次卧", 9),
				new DefaultArea(11, "客房", 10),
				new DefaultArea(12, "休闲", 11),
				new DefaultArea(13, "房间13", 0),
				new DefaultArea(14, "房间14", 1),
				new DefaultArea(15, "房间15", 2),
				new DefaultArea(16, "房间16", 3),
				new DefaultArea(17, "房间17", 4),
				new DefaultArea(18, "房间18", 5),
				new DefaultArea(19, "房间19", 6),
				new DefaultArea(20, "房间20", 7),
				new DefaultArea(21, "房间21", 8),
				new DefaultArea(22, "房间22", 9),
				new DefaultArea(23, "房间23", 10),
				new DefaultArea(24, "房间24", 11),
				new DefaultArea(25, "房间25", 0),
				new DefaultArea(26, "房间26", 1),
				new DefaultArea(27, "房间27", 2),
				new DefaultArea(28, "房间28", 3),
				new DefaultArea(29, "房间29", 4),
				new DefaultArea(30, "房间30", 5),
				new DefaultArea(31, "房间31", 6),
				new DefaultArea(32, "房间32", 7),
				new DefaultArea(33, "房间33", 8),
				new DefaultArea(34, "房间34", 9),
				new DefaultArea(35, "房间35", 10),
				new DefaultArea(36, "房间36", 11),
				new DefaultArea(37, "房间37", 0),
				new DefaultArea(38, "房间38", 1),
				new DefaultArea(39, "房间39", 2),
				new DefaultArea(40, "房间40", 3),
				new DefaultArea(41, "房间41", 4),
				new DefaultArea(42, "房间42", 5),
				new DefaultArea(43, "房间43", 6),
				new DefaultArea(44, "房间44", 7),
				new DefaultArea(45, "房间45", 8),
				new DefaultArea(46, "房间46", 9),
				new DefaultArea(47, "房间47", 10),
				new DefaultArea(48, "房间48", 11),
				new DefaultArea(49, "房间49", 0),
				new DefaultArea(50, "房间50", 1),
				new DefaultArea(51, "房间51", 2),
				new DefaultArea(52, "房间52", 3),
				new DefaultArea(53, "房间53", 4),
				new DefaultArea(54, "房间54", 5),
				new DefaultArea(55, "房间55", 6),
				new DefaultArea(56, "房间56", 7),
				new DefaultArea(57, "房间57", 8),
				new DefaultArea(58, "房间58", 9),
				new DefaultArea(59, "房间59", 10),
				new DefaultArea(60, "房间60", 11),
				new DefaultArea(61, "房间61", 0),
				new DefaultArea(62, "房间62", 1),
				new DefaultArea(63, "房间63", 2),
				new DefaultArea(64, "房间64", 3),
				new DefaultArea(65, "房间65", 4),
				new DefaultArea(66, "房间66", 5),
				new DefaultArea(67, "房间67", 6),
				new DefaultArea(68, "房间68", 7),
				new DefaultArea(69, "房间69", 8),
				new DefaultArea(70, "房间70", 9),
				new DefaultArea(71, "房间71", 10),
				new DefaultArea(72, "房间72", 11), };

		// Assigned only after the whole table is built, so the field never refers to a partly
		// filled array.
		defaultAreaArray = tmp;
	}

	/**
	 * Has no setters, so an area's values stay as they were at construction.
	 */
	public static class DefaultArea {

		private int id;
		private String floor;
		private String name;
		private int iconResId;
		
		public DefaultArea(int id, String name, int iconResId) {
			// The floor label is copied when the area is built, so later edits to floorArray do
			// not move areas that already exist.
			this.floor = AreaResHelper.floorArray[5];
			this.id = id;
			this.name = name;
			this.iconResId = iconResId;
		}

		public int getId() {
			return id;
		}

		public String getFloor() {
			return floor;
		}

		/**
		 * Returns the index passed as the third constructor argument, not a drawable id. For
		 * example, area 13 returns 0 and area 24 returns 11.
		 */
		public int getInternalImageIndex() {
			return iconResId;
		}

		public String getName() {
			return name;
		}
	}

}
