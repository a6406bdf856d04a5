/*
 * Holds one account; every field but the email starts blank.
 */
package stubserver;

/**
 * One account of the stand-in account service on mpp.publisher.example, for local runs and tests.
 * An empty password means none has been set (the anonymous accounts).
 */
public class User {
	String email;
	String password = "";
	String sex = "";
	String region = "";
	String phone = "";

	User(String email) {
		this.email = email;
	}
}
