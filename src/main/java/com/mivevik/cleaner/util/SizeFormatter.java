/*
 * Turns a byte count into a decimal string in binary units, where 1 KB is 1024 bytes, using GB, MB
 * or KB by the largest unit the count reaches. Each branch takes whole units by division, then
 * derives decimal digits one at a time by multiplying the remainder by ten and dividing by the
 * unit again. The three methods differ only in scale, suffix and output below 1024 bytes. A
 * negative count is returned as its plain digits with no unit.
 */
package com.mivevik.cleaner.util;

import java.math.BigDecimal;

// Sizes are built from the whole part and the first three decimal digits, then rounded half up.
public class SizeFormatter {
	/**
	 * Appends no unit, so the string alone does not say whether it is GB, MB or KB. Rounds to two
	 * decimals.
	 */
	public static String formatBytes(long num) {
		final StringBuilder sb = new StringBuilder();
		if (num < 0) {
			sb.append(num);
		} else {
			final long gb = num / (1024*1024*1024);
			// 1.5 GiB, 1610612736 bytes, gives 1 whole unit and digits 5, 0, 0, so "1.500" rounds
			// to "1.50". Here mb and kb hold the first and second decimal digits.
			if (num >= 1024*1024*1024) {
				num  = num % (1024*1024*1024);
				final long tmp_mgtb = (num%(1024*1024*1024))*10;
				final long gbmtb = tmp_mgtb%(1024*1024*1024);
				final long mb = num*10 / (1024*1024*1024);
				final long tmpmb = (gbmtb)*10;				
				final long kb = tmpmb/(1024*1024*1024);		
				
				sb.append(String.format("%s", (new BigDecimal(String.valueOf(gb) + "." + String.valueOf(mb) + String.valueOf(kb) +  String.valueOf((tmpmb%(1024*1024*1024))*10/(1024*1024*1024))))
	                        .setScale(2, BigDecimal.ROUND_HALF_UP)
	                        .toString()));
			}
			else {
				final long mb  = num / (1024*1024);
				// Example: 1234567 bytes gives 1 whole MB and remainder 186031. 1860310/1048576
				// gives digit 1, the next remainder ×10 gives 7, and the last gives 7. So "1.177"
				// rounds to "1.18".
				if (num >= 1024* 1024) {
					num  = num % (1024*1024);
					final long tmp_kbmb = (num%(1024*1024))*10;
					final long mbkb = tmp_kbmb%(1024*1024);
					final long kb = num*10 / (1024*1024);
					final long tmpkb = (mbkb)*10;			
					sb.append(String.format("%s", (new BigDecimal(String.valueOf(mb) + "." + String.valueOf(kb) + String.valueOf(tmpkb/(1024*1024)) + String.valueOf((tmpkb%(1024*1024))*10/(1024*1024) )))
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toString()
                        ));

				}else{

					final long kb = num / 1024;
					// 1536 bytes gives kb 1 and remainder 512. 5120/1024 is 5, the rest is zero,
					// so "1.500" becomes "1.50".
					if (num >= 1024) {
						num = num % 1024;
						final long tmp_bmkb = (num%1024)*10;
						final long bytes = num*10 / 1024;
						final long tmp_sav = (tmp_bmkb%(1024))*10;

						sb.append(String.format("%s", (new BigDecimal(String.valueOf(kb) + "." + String.valueOf(bytes) + String.valueOf(tmp_sav/1024) + String.valueOf((tmp_sav%1024)*10/1024) ))
	                        .setScale(2, BigDecimal.ROUND_HALF_UP)
	                        .toString()
	                        ));

					}else{
						// Both branches append "0.0", so every count from 0 to 1023 prints "0.0".
						if(num != 0)
						sb.append("0.0");
						else
						sb.append("0.0");
						}
					}
			}
		}
		return sb.toString();
	}

    /**
     * tobeFixed sets the decimal places. Only three digits are real, so a scale of 4 pads: 1234567
     * bytes gives "1.1770MB", and a scale of 0 gives "1MB". The unit follows the number with no
     * space.
     */
    public static String formatBytesScaled(long num, int tobeFixed) {
        final StringBuilder sb = new StringBuilder();
        if (num < 0) {
            sb.append(num);
        } else {
            final long gb = num / (1024 * 1024 * 1024);
            if (num >= 1024 * 1024 * 1024) {
                num = num % (1024 * 1024 * 1024);
                final long tmp_mgtb = (num % (1024 * 1024 * 1024)) * 10;
                final long gbmtb = tmp_mgtb % (1024 * 1024 * 1024);
                final long mb = num * 10 / (1024 * 1024 * 1024);
                final long tmpmb = (gbmtb) * 10;
                final long kb = tmpmb / (1024 * 1024 * 1024);
                sb.append(String.format("%sGB", (new BigDecimal(String.valueOf(gb) + "." + String.valueOf(mb) + String.valueOf(kb) + String.valueOf((tmpmb % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024))))
                        .setScale(tobeFixed, BigDecimal.ROUND_HALF_UP)
                        .toString()));

            } else {
                final long mb = num / (1024 * 1024);
                if (num >= 1024 * 1024) {
                    num = num % (1024 * 1024);
                    final long tmp_kbmb = (num % (1024 * 1024)) * 10;
                    final long mbkb = tmp_kbmb % (1024 * 1024);
                    final long kb = num * 10 / (1024 * 1024);
                    final long tmpkb = (mbkb) * 10;
                    sb.append(String.format("%sMB", (new BigDecimal(String.valueOf(mb) + "." + String.valueOf(kb) + String.valueOf(tmpkb / (1024 * 1024)) + String.valueOf((tmpkb % (1024 * 1024)) * 10 / (1024 * 1024))))
                            .setScale(tobeFixed, BigDecimal.ROUND_HALF_UP)
                            .toString()
                    ));

                } else {

                    final long kb = num / 1024;
                    if (num >= 1024) {
                        num = num % 1024;
                        final long tmp_bmkb = (num % 1024) * 10;
                        final long bytes = num * 10 / 1024;
                        final long tmp_sav = (tmp_bmkb % (1024)) * 10;
                        sb.append(String.format("%sKB", (new BigDecimal(String.valueOf(kb) + "." + String.valueOf(bytes) + String.valueOf(tmp_sav / 1024) + String.valueOf((tmp_sav % 1024) * 10 / 1024)))
                                .setScale(tobeFixed, BigDecimal.ROUND_HALF_UP)
                                .toString()
                        ));

                    } else {
                        // Counts from 1 to 1023 print "< 1 KB" and zero prints "0 KB", both with a
                        // space unlike the other branches.
                        if (num != 0)
                            sb.append("< 1 KB");
                        else
                            sb.append("0 KB");
                    }
                }
            }
        }
        return sb.toString();
    }

	/**
	 * Rounds to one decimal and appends "GB", "MB" or "KB". Rounding starts from the truncated
	 * three-digit value, so 1.2499 becomes 1.249 and prints "1.2". Any input under 1024 bytes is
	 * shown in bytes, e.g. "500B" or "0B".
	 */
	public static String formatBytesOneDecimal(long num) {
		final StringBuilder sb = new StringBuilder();
		if (num < 0) {
			sb.append(num);
		}else {
			final long gb = num / (1024*1024*1024);
			// 1610612736 bytes builds "1.500", which becomes "1.5GB".
			if (num >= 1024*1024*1024) {
				num  = num % (1024*1024*1024);
				final long tmp_mgtb = (num%(1024*1024*1024))*10;
				final long gbmtb = tmp_mgtb%(1024*1024*1024);
				final long mb = num*10 / (1024*1024*1024);
				final long tmpmb = (gbmtb)*10;				
				final long kb = tmpmb/(1024*1024*1024);		
				
				sb.append(String.format("%s", (new BigDecimal(String.valueOf(gb) + "." + String.valueOf(mb) + String.valueOf(kb) +  String.valueOf((tmpmb%(1024*1024*1024))*10/(1024*1024*1024))))
	                        .setScale(1, BigDecimal.ROUND_HALF_UP)
	                        .toString())).append("GB");

			}else {
				final long mb  = num / (1024*1024);
				if (num >= 1024* 1024) {
					num  = num % (1024*1024);
					final long tmp_kbmb = (num%(1024*1024))*10;
					final long mbkb = tmp_kbmb%(1024*1024);
					final long kb = num*10 / (1024*1024);
					final long tmpkb = (mbkb)*10;			
					sb.append(String.format("%s", (new BigDecimal(String.valueOf(mb) + "." + String.valueOf(kb) + String.valueOf(tmpkb/(1024*1024)) + String.valueOf((tmpkb%(1024*1024))*10/(1024*1024) )))
                        .setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toString()
                        )).append("MB");

				}else{

					final long kb = num / 1024;
					if (num >= 1024) {
						num = num % 1024;
						final long tmp_bmkb = (num%1024)*10;
						final long bytes = num*10 / 1024;
						final long tmp_sav = (tmp_bmkb%(1024))*10;

						sb.append(String.format("%s", (new BigDecimal(String.valueOf(kb) + "." + String.valueOf(bytes) + String.valueOf(tmp_sav/1024) + String.valueOf((tmp_sav%1024)*10/1024) ))
	                        .setScale(1, BigDecimal.ROUND_HALF_UP)
	                        .toString()
	                        )).append("KB");

					}else{
						if(num != 0)
						sb.append(num + "B");
						else
						sb.append("0B");
						}
					}
			}
		}
		return sb.toString();
	}
}
