/*
 * Packs a byte array into a self-describing frame and reads it back. wrap optionally runs the data
 * through SafeRunner with h0_2, writes a base-offset header, random padding and a fresh random
 * 7-byte key, then XORs the data with that key. unwrap reverses the header offsets, finds the key
 * after the padding and XORs again. Because XOR with the same key undoes itself, unwrap recovers
 * the bytes wrap encoded, and the flag byte tells unwrap whether to pass the result through
 * SafeRunner with i0.
 */
package com.zalmeza.android.fpjs_pro_internal;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.UByte;
import kotlin.UInt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.random.Random;
import kotlin.random.URandomKt;

/*
 * Layout: a random base byte, then version, mode and padding length (each offset by the base),
 * random padding, a 7-byte XOR key and the XOR-ed payload.
 */
public final class PaddedXorCipher implements Decryptor {
    public final ByteLogger compressor;
    public final ByteLogger decompressor;
    public final boolean compressed;

    public PaddedXorCipher(ByteLogger compressor2, ByteLogger decompressor2, boolean compressed2) {
        this.compressor = compressor2;
        this.decompressor = decompressor2;
        this.compressed = compressed2;
    }

    @Override
    public final byte[] unwrap(byte[] data) {
        // data must hold at least the four header bytes. Each header value is recovered by
        // subtracting the base modulo 256: with base 120, a stored 130 gives 130 - 120 = 10.
        byte base = data[0];
        boolean z2 = true;
        byte versionByte = UByte.constructor_impl(data[1]);
        byte baseByte = UByte.constructor_impl(base);
        int version = UByte.constructor_impl((byte) UInt.constructor_impl(UInt.constructor_impl(versionByte & 0xff)
                - UInt.constructor_impl(baseByte & 0xff))) & 0xff;
        byte flagByte = UByte.constructor_impl(data[2]);
        byte baseByte2 = UByte.constructor_impl(base);
        int compressionFlag = UByte.constructor_impl((byte) UInt.constructor_impl(UInt.constructor_impl(flagByte & 0xff)
                - UInt.constructor_impl(baseByte2 & 0xff))) & 0xff;
        Pair pair;
        // Only version 3 with flag 7 (plain) or 10 (compressed) is accepted; any other header
        // yields an empty array that is returned untouched.
        if (version == 3 && CollectionsKt.listOf(new Integer[]{Integer.valueOf(7), Integer.valueOf(10)}).contains(compressionFlag)) {
            byte lengthByte = UByte.constructor_impl(data[3]);
            byte baseByte3 = UByte.constructor_impl(base);
            int obfuscationLength = UByte.constructor_impl((byte) UInt.constructor_impl(UInt.constructor_impl(lengthByte & 0xff)
                    - UInt.constructor_impl(baseByte3 & 0xff))) & 0xff;
            // With padding length 5 the key sits at indices 9 to 15 and the payload starts at 16,
            // so a 26-byte frame holds 10 payload bytes.
            int keyOffset = obfuscationLength + 11;
            byte[] key = ArraysKt.copyOfRange(data, obfuscationLength + 4, keyOffset);
            int resultLength = data.length - keyOffset;
            byte[] result = new byte[resultLength];
            int start = data.length - resultLength;
            for (int i = 0; i < resultLength; i++) {
                result[i] = (byte) (data[start + i] ^ key[i % 7]);
            }
            pair = TuplesKt.to(result, compressionFlag != 10 ? false : z2);
        } else {
            pair = TuplesKt.to(new byte[0], Boolean.FALSE);
        }
        byte[] data1 = (byte[]) pair.component1();
        boolean isCompressed = (Boolean) pair.component2();
        if (data1.length == 0 || !isCompressed) {
            return data1;
        }
        // If running i0 fails, an empty array is returned instead of the error.
        return (byte[]) Results.getOrDefault(SafeRunner.run(new i0(data1)), new byte[0]);
    }

    @Override
    public final byte[] wrap(byte[] data) {
        // When the compressed step yields null, wrap returns an empty array rather than a frame.
        if (this.compressed) {
            data = (byte[]) Results.getOrNull(SafeRunner.run(new h0_2(data)));
        }
        int i3 = 0;
        if (data == null) {
            return new byte[0];
        }
        boolean compressed2 = this.compressed;
        Random.Default random = Random.Default_2;
        // base and padding length are drawn below 127, so each fits in one byte and the padding
        // length can be written into the header.
        byte base = (byte) URandomKt.nextUInt_qCasIEU(random, 127);
        int generatedOffset = (byte) URandomKt.nextUInt_qCasIEU(random, 127) % 128;
        int obfuscationEnd = generatedOffset + 4;
        byte[] result = new byte[generatedOffset + 11 + data.length];
        result[0] = base;
        byte baseByte = UByte.constructor_impl(base);
        byte versionByte = UByte.constructor_impl((byte) 3);
        int baseValue = UInt.constructor_impl(baseByte & 0xff);
        // Header values are stored as value plus base, truncated to a byte; with base 120 the flag
        // 10 is stored as 130, which unwrap maps back to 10.
        result[1] = UByte.constructor_impl((byte) UInt.constructor_impl(UInt.constructor_impl(versionByte & 0xff)
                + baseValue));
        int flag = compressed2 ? 10 : 7;
        byte baseByte2 = UByte.constructor_impl(base);
        byte flagByte = UByte.constructor_impl((byte) flag);
        int baseValue2 = UInt.constructor_impl(baseByte2 & 0xff);
        result[2] = UByte.constructor_impl((byte) UInt.constructor_impl(UInt.constructor_impl(flagByte & 0xff)
                + baseValue2));
        byte baseByte3 = UByte.constructor_impl(base);
        byte lengthByte = UByte.constructor_impl((byte) generatedOffset);
        int baseValue3 = UInt.constructor_impl(baseByte3 & 0xff);
        result[3] = UByte.constructor_impl((byte) UInt.constructor_impl(UInt.constructor_impl(lengthByte & 0xff)
                + baseValue3));
        byte[] obfuscation = random.nextBytes(generatedOffset);
        int obfuscationLength = obfuscation.length;
        for (int i2 = 0; i2 < obfuscationLength; i2++) {
            result[4 + i2] = obfuscation[i2];
        }
        byte[] identifier = Random.Default_2.nextBytes(7);
        for (int i4 = 0; i4 < 7; i4++) {
            result[obfuscationEnd + i4] = identifier[i4];
        }
        int identifierOffset = obfuscationEnd + identifier.length;
        int processedLength = data.length;
        for (; i3 < processedLength; i3++) {
            // The key index cycles every 7 bytes, matching key[i % 7] in unwrap.
            result[i3 + identifierOffset] = (byte) (identifier[i3 % 7] ^ data[i3]);
        }
        return result;
    }
}
