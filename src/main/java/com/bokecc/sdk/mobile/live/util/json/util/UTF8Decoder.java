package com.bokecc.sdk.mobile.live.util.json.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Decodes straight from the backing arrays of both buffers. CharsetDecoder applies the
 * malformed-input action using the lengths reported here.
 */
public class UTF8Decoder extends CharsetDecoder {
    private final static Charset utf8Charset = Charset.forName("UTF-8");

    public UTF8Decoder() {
        // Never more than one char per input byte. ASCII gives one char per byte, and the
        // four-byte form gives a two-char surrogate pair.
        super(utf8Charset, 1.0f, 1.0f);
    }

    /*
     * Tells whether the given byte is not a UTF-8 continuation byte.
     */
    static private boolean isNotTrailByte(int b) {
        return (b & 0xC0) != 0x80;
    }

    static private boolean isMalformed2(int b1, int b2) {
        // Rejects lead bytes C0 and C1, which are overlong forms with payload bits 1..4 all zero.
        // Also rejects a second byte that is not 10xxxxxx.
        return ((b1 & 0x1E) == 0) || ((b2 & 0xC0) != 0x80);
    }

    static private boolean isMalformed3(int b1, int b2, int b3) {
        // b1 arrives sign-extended, so it is compared with (byte) 0xE0. E0 followed by 80..9F is
        // an overlong form.
        return ((b1 == (byte) 0xE0) && ((b2 & 0xE0) == 0x80)) || ((b2 & 0xC0) != 0x80) || ((b3 & 0xC0) != 0x80);
    }

    static private boolean isMalformed4(int b2, int b3, int b4) {
        // Only the trail bytes are checked here. The code-point range is checked by the caller.
        return ((b2 & 0xC0) != 0x80) || ((b3 & 0xC0) != 0x80) || ((b4 & 0xC0) != 0x80);
    }

    /*
     * Reads the trailing bytes of a malformed sequence and returns a malformed-input result whose length ends at the
     * first byte that is not a continuation byte.
     */
    static private CoderResult malformedTail(ByteBuffer inputBuffer, int malformed_len) {
        // Reads up to malformed_len - 1 bytes after the lead. Example: a five-byte lead followed
        // by 80 41 is reported with length 2.
        for (int i = 1; i < malformed_len; i++) {
            if (isNotTrailByte(inputBuffer.get())) {
                return CoderResult.malformedForLength(i);
            }
        }
        return CoderResult.malformedForLength(malformed_len);
    }

    /**
     * Works out how many bytes of the sequence at src's position are malformed, reading forward.
     * nb is the sequence length the lead byte announced.
     */
    public static CoderResult malformedN(ByteBuffer src, int nb) {

        switch (nb) {
        case 1:
            byte b = src.get();
            // On the sign-extended byte, b >> 2 == -2 holds exactly for F8..FB, and b >> 1 == -2
            // for FC..FD.
            if ((b >> 2) == -2) {
                // 5 bytes 111110xx
                // 111110xx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx
                if (src.remaining() < 4) {
                    // The whole five-byte form cannot be judged yet, so more input is requested.
                    return CoderResult.UNDERFLOW;
                }
                return malformedTail(src, 5);
            } else if ((b >> 1) == -2) {
                // 6 bytes 1111110x
                // 1111110x 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx
                if (src.remaining() < 5) {
                    return CoderResult.UNDERFLOW;
                }
                return malformedTail(src, 6);
            } else {
                return CoderResult.malformedForLength(1);
            }
        case 2: // always 1
            return CoderResult.malformedForLength(1);
        case 3:
            b = src.get();
            byte b2 = src.get(); // no need to lookup b3
            // Reports 1 when the lead and second byte are already invalid together. Otherwise
            // reports 2, because the third byte is the one at fault.
            return CoderResult.malformedForLength(((b == (byte) 0xE0) && ((b2 & 0xE0) == 0x80)) || isNotTrailByte(b2) ? 1
                    : 2);
        case 4: // we don't care the speed here
            int b1_ = src.get() & 0xFF;
            int b2_ = src.get() & 0xFF;
            // Only the lead byte is reported in three cases: a lead above F4, F0 with a second
            // byte outside 90..BF (overlong), or F4 with a second byte above 8F (beyond U+10FFFF).
            if (b1_ > 0xF4 || (b1_ == 0xF0 && (b2_ < 0x90 || b2_ > 0xBF))
                    || (b1_ == 0xF4 && (b2_ & 0xF0) != 0x80) || isNotTrailByte(b2_)) {
                return CoderResult.malformedForLength(1);
            }

            // Otherwise two or three bytes are reported. The fourth byte is never included.
            if (isNotTrailByte(src.get())) {
                return CoderResult.malformedForLength(2);
            }
            return CoderResult.malformedForLength(3);
        default:
            throw new IllegalStateException();
        }
    }

    private static CoderResult malformedAt(ByteBuffer in, int ipos, CharBuffer out, int opos, int malformed) {
        // ipos and opos are array indices. Subtracting arrayOffset turns them into the buffer
        // positions that malformedN reads from and the caller gets back.
        in.position(ipos - in.arrayOffset());
        CoderResult cr = malformedN(in, malformed);
        in.position(ipos - in.arrayOffset());
        out.position(opos - out.arrayOffset());
        return cr;
    }

    /**
     * min is the byte length of the pending sequence. If that many bytes are present, the stall is
     * lack of output room (OVERFLOW); otherwise more input is needed (UNDERFLOW). A min of 0 means
     * all input was consumed.
     */
    private static CoderResult underOrOverflow(Buffer in, int ipos, int iend, Buffer out, int opos, int min) {
        in.position(ipos - in.arrayOffset());
        out.position(opos - out.arrayOffset());
        if (min == 0) {
            return CoderResult.UNDERFLOW;
        }
        return (iend - ipos >= min) ? CoderResult.OVERFLOW : CoderResult.UNDERFLOW;
    }

    private CoderResult decodeArray(ByteBuffer src, CharBuffer dst) {
        byte[] sa = src.array();
        int ipos = src.arrayOffset() + src.position();
        int iend = src.arrayOffset() + src.limit();

        char[] da = dst.array();
        int opos = dst.arrayOffset() + dst.position();
        int oend = dst.arrayOffset() + dst.limit();

        int to_transfer = Math.min(iend - ipos, oend - opos);

        int fastend = opos + to_transfer;
        // Fast path: copies ASCII while both sides have room, with no per-byte bounds checks. It
        // stops at the first byte with the high bit set.
        while ((opos < fastend) && (sa[ipos] >= 0)) {
            da[opos++] = (char) sa[ipos++];
        }

        while (ipos < iend) {
            int b1 = sa[ipos];
            if (b1 >= 0) {
                if (opos >= oend) { // no enough output space
                    return underOrOverflow(src, ipos, iend, dst, opos, 1);
                }
                da[opos++] = (char) b1;
                ipos++;
                continue;
            }
            // (b1 >> 5) == -2 selects lead bytes 110xxxxx (C0..DF). Likewise, >> 4 selects
            // 1110xxxx and >> 3 selects 11110xxx.
            if ((b1 >> 5) == -2) {
                if ((iend - ipos < 2) || (opos >= oend)) {
                    return underOrOverflow(src, ipos, iend, dst, opos, 2);
                }
                int b2 = sa[ipos + 1];
                if (isMalformed2(b1, b2)) {
                    return malformedAt(src, ipos, dst, opos, 2);

                }
                // The constant cancels the lead and trail marker bits. Example: C3 A9 decodes to
                // U+00E9.
                da[opos++] = (char) (((b1 << 6) ^ b2) ^ (((byte) 0xC0 << 6) ^ ((byte) 0x80)));
                ipos += 2;
                continue;
            }
            if ((b1 >> 4) == -2) {
                if ((iend - ipos < 3) || (opos >= oend)) {
                    return underOrOverflow(src, ipos, iend, dst, opos, 3);
                }
                int b2 = sa[ipos + 1];
                int b3 = sa[ipos + 2];
                if (isMalformed3(b1, b2, b3)) {
                    return malformedAt(src, ipos, dst, opos, 3);
                }
                // The same cancellation for three bytes. Example: E2 82 AC decodes to U+20AC.
                da[opos++] = (char) ((b1 << 12) ^ (b2 << 6) ^ (b3 ^ (((byte) 0xE0 << 12) ^ ((byte) 0x80 << 6) ^ ((byte) 0x80))));
                ipos += 3;
                continue;
            }
            if ((b1 >> 3) == -2) {
                // A four-byte sequence needs two output chars for its surrogate pair.
                if ((iend - ipos < 4) || (oend - opos < 2)) {
                    return underOrOverflow(src, ipos, iend, dst, opos, 4);
                }
                int b2 = sa[ipos + 1];
                int b3 = sa[ipos + 2];
                int b4 = sa[ipos + 3];
                int uc = ((b1 & 0x07) << 18) | ((b2 & 0x3f) << 12) | ((b3 & 0x3f) << 6) | (b4 & 0x3f);
                if (isMalformed4(b2, b3, b4) || !((uc >= 0x010000) && (uc <= 0x10FFFF))) {
                    return malformedAt(src, ipos, dst, opos, 4);
                }
                // Splits the code point into a surrogate pair. Example: U+1F600 becomes D83D DE00.
                uc -= 0x010000;
                da[opos++] = (char) (0xd800 | ((uc >> 10) & 0x03ff));
                da[opos++] = (char) (0xdc00 | (uc & 0x03ff));
                ipos += 4;
                continue;
            }
            // malformed input ( 1111 1xxx )
            return malformedAt(src, ipos, dst, opos, 1);
        }
        return underOrOverflow(src, ipos, iend, dst, opos, 0);
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
        return decodeArray(in, out);
    }
}
