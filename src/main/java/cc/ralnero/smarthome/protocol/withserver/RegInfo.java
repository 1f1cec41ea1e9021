/*
 * Holds the data for a registration request and is built only through the nested RegInfoBuilder.
 * The builder's constructor takes the four values that are always present (username, password,
 * gateway id, phone number), chained setters add the six optional ones, and build copies
 * everything into a new RegInfo. RegInfo has getters but no setters, so its values stay as they
 * were when built.
 */
package cc.ralnero.smarthome.protocol.withserver;

public class RegInfo {

	/**
	 * The four values from the builder constructor are final and are assigned once.
	 */
	private final String username;
	private final String password;
	private final String gatewayId;
	private final String phoneNumber;
	/**
	 * Optional values stay null when the builder setter was never called.
	 */
	private String ExtraPhoneNumber1;
	private String ExtraPhoneNumber2;
	private String ExtraPhoneNumber3;
	private String ExtraPhoneNumber4;
	private String address;
	private String email;

	/**
	 * Private, so build is the only way to create an instance; it reads the builder's private
	 * fields directly, which the nested class allows.
	 */
	private RegInfo(RegInfoBuilder infoBuilder) {
		this.username = infoBuilder.username;
		this.password = infoBuilder.password;
		this.gatewayId = infoBuilder.gatewayId;
		this.phoneNumber = infoBuilder.phoneNumber;
		this.ExtraPhoneNumber1 = infoBuilder.ExtraPhoneNumber1;
		this.ExtraPhoneNumber2 = infoBuilder.ExtraPhoneNumber2;
		this.ExtraPhoneNumber3 = infoBuilder.ExtraPhoneNumber3;
		this.ExtraPhoneNumber4 = infoBuilder.ExtraPhoneNumber4;
		this.address = infoBuilder.address;
		this.email = infoBuilder.email;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPassword() {
		return this.password;
	}

	public String getGatewayId() {
		return this.gatewayId;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public String getExtraPhoneNumber1() {
		return this.ExtraPhoneNumber1;
	}

	public String getExtraPhoneNumber2() {
		return this.ExtraPhoneNumber2;
	}

	public String getExtraPhoneNumber3() {
		return this.ExtraPhoneNumber3;
	}

	public String getExtraPhoneNumber4() {
		return this.ExtraPhoneNumber4;
	}

	public String getAddress() {
		return this.address;
	}

	public String getEmail() {
		return this.email;
	}

	public static final class RegInfoBuilder {
		private final String username;
		private final String password;
		private final String gatewayId;
		private final String phoneNumber;
		private String ExtraPhoneNumber1;
		private String ExtraPhoneNumber2;
		private String ExtraPhoneNumber3;
		private String ExtraPhoneNumber4;
		private String address;
		private String email;

		/**
		 * Values are stored as given, with no checks, so null or empty strings pass through to
		 * RegInfo.
		 */
		public RegInfoBuilder(String username, String password, String gatewayId, String phoneNumber) {
			this.username = username;
			this.password = password;
			this.gatewayId = gatewayId;
			this.phoneNumber = phoneNumber;
		}

		/**
		 * Each setter returns the same builder so calls can be chained; calling one twice keeps
		 * only the last value.
		 */
		public RegInfoBuilder extraPhoneNumber1(String extraPhoneNumber1) {
			this.ExtraPhoneNumber1 = extraPhoneNumber1;
			return this;
		}

		public RegInfoBuilder extraPhoneNumber2(String extraPhoneNumber2) {
			this.ExtraPhoneNumber2 = extraPhoneNumber2;
			return this;
		}

		public RegInfoBuilder extraPhoneNumber3(String extraPhoneNumber3) {
			this.ExtraPhoneNumber3 = extraPhoneNumber3;
			return this;
		}

		public RegInfoBuilder extraPhoneNumber4(String extraPhoneNumber4) {
			this.ExtraPhoneNumber4 = extraPhoneNumber4;
			return this;
		}

		public RegInfoBuilder address(String address) {
			this.address = address;
			return this;
		}

		public RegInfoBuilder email(String email) {
			this.email = email;
			return this;
		}

		/**
		 * Each call creates a new RegInfo from the builder's current values, so later setter calls
		 * do not change a RegInfo already built.
		 */
		public RegInfo build() {
			return new RegInfo(this);
		}
	}
}
