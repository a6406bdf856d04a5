package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One order of the stand-in order and billing services (mpp.publisher.example, shop.example), for
 * local runs and tests: single issues, a promotion package, or a 3/6/12-month subscription.
 */
public class Order {
	String id;
	User user;
	/** free, alipay, upmp or unicom */
	String channel;
	/** 3, 6 or 12 for a subscription, else 0 */
	int months;
	List<String> items = new ArrayList<String>();
	String publicationId;
	String promotionCode = "";
	BigDecimal price;
	boolean paid;
	long created;
	/** a paid subscription's term */
	long start;
	long end;
	/** China Unicom SMS billing: the SMS text, the captcha's message id and code */
	String unikey;
	String messageId;
	String code;
}
