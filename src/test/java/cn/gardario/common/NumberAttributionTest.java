package cn.gardario.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Carrier and home city of a mobile number, from the number's prefix and the attribution.mg asset. */
public class NumberAttributionTest {

	/** The asset through a stream that hands it out in parts: available() gives less than the whole. */
	@BeforeClass
	public static void load() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write(Files.readAllBytes(Paths.get("src/main/assets/attribution.mg")));
		}
		NumberAttribution.init(new GZIPInputStream(new ByteArrayInputStream(zipped.toByteArray())));
	}

	@Test
	public void cityAndCarrierOfAMobileNumber() {
		assertEquals("上海 上海 移动", NumberAttribution.getAttributionAndVendor("13816000001"));
		assertEquals("中国移动 广东 深圳", NumberAttribution.getVendorAndAttribution("+86 138-2650-0000"));
		assertEquals("北京 北京 联通", NumberAttribution.getAttributionAndVendor("18601010000"));
		assertEquals("北京 北京 电信", NumberAttribution.getAttributionAndVendor("0086 18901010000"));
	}

	@Test
	public void unlistedPrefixGivesCarrierOnly_otherNumbersNothing() {
		assertEquals("移动", NumberAttribution.getAttributionAndVendor("13500000000"));
		assertEquals("", NumberAttribution.getAttributionAndVendor("95001"));
		assertEquals("", NumberAttribution.getVendorAndAttribution("010-62345678"));
	}
}
