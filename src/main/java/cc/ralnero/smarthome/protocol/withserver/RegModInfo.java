/*
 * Holds the data for changing registration details and is built only through the nested
 * RegModInfoBuilder. The builder's constructor takes the username and phone number, chained
 * setters add up to four extra phone numbers, an address and an email, and build copies them into
 * a new RegModInfo. Unlike RegInfo it carries no password or gateway id and is Serializable.
 */
package cc.ralnero.smarthome.protocol.withserver;

import java.io.Serializable;

public class RegModInfo implements Serializable {
	/**
	 * Fixed at 1L; serialized data is checked against this value when it is read back.
	 */
	private static final long serialVersionUID = 1L;

	private final String username;
	private final String phoneNumber;
	/**
	 * These fields are not final, but only the constructor assigns them, and there are no setters.
	 */
	private String extraPhoneNumber1;
	private String extraPhoneNumber2;
	private String extraPhoneNumber3;
	private String extraPhoneNumber4;
	private String address;
	private String email;

	/**
	 * Private, so RegModInfoBuilder.build is the only way to create an instance.
	 */
	private RegModInfo(RegModInfoBuilder infoBuilder) {
		this.username = infoBuilder.username;
		this.phoneNumber = infoBuilder.phoneNumber;
		this.extraPhoneNumber1 = infoBuilder.ExtraPhoneNumber1;
		this.extraPhoneNumber2 = infoBuilder.ExtraPhoneNumber2;
		this.extraPhoneNumber3 = infoBuilder.ExtraPhoneNumber3;
		this.extraPhoneNumber4 = infoBuilder.ExtraPhoneNumber4;
		this.address = infoBuilder.address;
		this.email = infoBuilder.email;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public String getExtraPhoneNumber1() {
		return this.extraPhoneNumber1;
	}

	public String getExtraPhoneNumber2() {
		return this.extraPhoneNumber2;
	}

	public String getExtraPhoneNumber3() {
		return this.extraPhoneNumber3;
	}

	public String getExtraPhoneNumber4() {
		return this.extraPhoneNumber4;
	}

	public String getAddress() {
		return this.address;
	}

	public String getEmail() {
		return this.email;
	}

	/**
	 * The builder is not Serializable; only the RegModInfo it produces is.
	 */
	public static final class RegModInfoBuilder {
		private final String username;
		private final String phoneNumber;
		private String ExtraPhoneNumber1;
		private String ExtraPhoneNumber2;
		private String ExtraPhoneNumber3;
		private String ExtraPhoneNumber4;
		private String address;
		private String email;

		public RegModInfoBuilder(String username, String phoneNumber) {
			this.username = username;
			this.phoneNumber = phoneNumber;
		}

		/**
		 * Each setter returns the same builder for chaining; a repeated call overwrites the
		 * earlier value.
		 */
		public RegModInfoBuilder extraPhoneNumber1(String extraPhoneNumber1) {
			this.ExtraPhoneNumber1 = extraPhoneNumber1;
			return this;
		}

		public RegModInfoBuilder extraPhoneNumber2(String extraPhoneNumber2) {
			this.ExtraPhoneNumber2 = extraPhoneNumber2;
			return this;
		}

		public RegModInfoBuilder extraPhoneNumber3(String extraPhoneNumber3) {
			this.ExtraPhoneNumber3 = extraPhoneNumber3;
			return this;
		}

		public RegModInfoBuilder extraPhoneNumber4(String extraPhoneNumber4) {
			this.ExtraPhoneNumber4 = extraPhoneNumber4;
			return this;
		}

		public RegModInfoBuilder address(String address) {
			this.address = address;
			return this;
		}

		public RegModInfoBuilder email(String email) {
			this.email = email;
			return this;
		}

		/**
		 * Each call returns a new RegModInfo holding the builder's current values.
		 */
		public RegModInfo build() {
			return new RegModInfo(this);
		}
	}
}
