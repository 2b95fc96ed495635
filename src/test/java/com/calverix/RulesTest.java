/*
 * Plain unit tests, without Robolectric, for the phone-number and email checks and for the
 * relative-time text that DateUtil.parseDate builds from a timestamp in seconds.
 */
package com.calverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calverix.util.DateUtil;
import com.calverix.util.RegexUtil;

import org.junit.Test;

/** Rules the account and Q&A screens rest on. */
public class RulesTest {

	@Test
	public void mobileNumbersAndEmails() {
		// Eleven digits starting with 1 pass; ten digits, a leading 2, or an email address fail.
		assertTrue(RegexUtil.isMobileNO("13800000001"));
		assertFalse(RegexUtil.isMobileNO("1380000000"));
		assertFalse(RegexUtil.isMobileNO("23800000001"));
		assertTrue(RegexUtil.isEmail("buyer@calverix.test"));
		assertFalse(RegexUtil.isEmail("buyer@calverix"));
		assertFalse(RegexUtil.isMobileNO("buyer@calverix.test"));
		assertFalse(RegexUtil.isEmail("13800000001"));
	}

	@Test
	public void agoBuckets() {
		// parseDate takes seconds and keeps only whole units: 270 s gives 4 minutes (4.5 cut
		// down), 9000 s gives 2 hours, 216000 s gives 2 days and 75 days gives 2 months.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", DateUtil.parseDate(now));
		assertEquals("20秒前", DateUtil.parseDate(now - 20));
		assertEquals("4分钟前", DateUtil.parseDate(now - 270));
		assertEquals("2小时前", DateUtil.parseDate(now - 9000));
		assertEquals("2天前", DateUtil.parseDate(now - 216000));
		assertEquals("2月前", DateUtil.parseDate(now - 75 * 86400));
	}
}
