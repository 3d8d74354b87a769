/*
 * Converts a VendorBits set to and from a string of bit characters. The layout is a max-id field
 * and a one-character encoding type, followed by either one flag per id (a fixed bitset) or a
 * counted list of single ids and inclusive id ranges. encode walks the set once, builds the fixed
 * bitset and the range list side by side, and emits whichever form it judged shorter;
 * encodeVendorRanges serialises that list. decode reads the same layout back and stores how many
 * characters it consumed in the result's position.
 */
package app.consent

import app.bits.BitValue.IntBits
import app.fields.FieldSpec
import app.vendors.VendorBits

class ConsentCodec {
    companion object {
        /**
         * Each inner list is one entry: size 1 means a single id, otherwise elements 0 and 1 are
         * an inclusive start and end. Example: [[3,5],[9]] gives count 2, flag(true), 3, 5,
         * flag(false), 9.
         */
        fun encodeVendorRanges(ranges: List<List<Int>>): String {
            var encoded: String = NumberCodec.format(IntBits(ranges.size), FieldSpec.numEntries.bitLength)
            for (range in ranges) {
                val isSingle: Boolean = (range.size == 1)
                encoded += SingleOrRangeCodec.encodeFlag(!isSingle)
                encoded += NumberCodec.format(IntBits(range[0]), FieldSpec.vendorId.bitLength)
                if (!isSingle) encoded += NumberCodec.format(IntBits(range[1]), FieldSpec.vendorId.bitLength)
            }
            return encoded
        }


        fun encode(value: VendorBits): String {
            var encoded: String = ""
            var singleOrRange: String = ""
            var shouldAppendBitset: Boolean = false

            val ranges: MutableList<List<Int>> = mutableListOf()
            var range: MutableList<Int> = mutableListOf<Int>()

            // The set's size goes into the max-id field; decode reads it back both as the fixed
            // bitset's length and as the upper bound for range ids.
            val maxVendorIdBits = NumberCodec.format(IntBits(value.size),FieldSpec.maxId.bitLength)
            val fixedFieldTypeBits = EntryType.FIELD.code
            // Offsets counted from the start of the string: a fixed-form body would end at
            // endOfFixedBitset, the limit the running range cost is compared against.
            val startOfFixedBitset = FieldSpec.maxId.bitLength + FieldSpec.encodingType.bitLength
            val endOfFixedBitset = startOfFixedBitset + value.size
            // Sets no larger than this (two ids, one flag and the count) never use range encoding.
            val minBitsForRangeMethodWithNumRanges =
                FieldSpec.vendorId.bitLength * 2 + FieldSpec.singleOrRange.bitLength + FieldSpec.numEntries.bitLength
            // Running length of the range form so far, starting with the header plus the count
            // field.
            var currentRangeBits =
                startOfFixedBitset + FieldSpec.numEntries.bitLength
            value.forEachEntry { isSet, id ->
                // build fixed-length bitset
                singleOrRange =
                 SingleOrRangeCodec.encodeFlag(isSet)
                // Every id gets one flag in the fixed body, whichever form ends up chosen.
                encoded += singleOrRange

                // range encoding stays in play while it is still shorter than the fixed bitset
                shouldAppendBitset =
                    value.size > minBitsForRangeMethodWithNumRanges && currentRangeBits < endOfFixedBitset

                // currentRangeBits only grows, so once shouldAppendBitset turns false it stays
                // false and ranges stops growing. Its value after the last id decides the output
                // form; if forEachEntry yields nothing, it stays false and the fixed form is used.
                if (shouldAppendBitset && isSet) {
                    // A set id whose successor is clear ends a run; if no range was open, the list
                    // holds only this id and becomes a single entry. Example: with 3, 4 and 5 set
                    // and 6 clear, 3 opens [3], 4 changes nothing, and 5 closes [3,5].
                    if (!value.isSet(id + 1)) {
                        // close the current range
                        range.add(id)
                        // Only the id width is charged here; the start branch charged the flag for
                        // multi-id runs.
                        currentRangeBits += FieldSpec.vendorId.bitLength
                        ranges.add(range.toList())
                        range = mutableListOf()
                    } else if (range.size == 0) {
                        // start range
                        range.add(id)
                        currentRangeBits += FieldSpec.singleOrRange.bitLength
                        currentRangeBits += FieldSpec.vendorId.bitLength
                    }
                }
            }

            if (shouldAppendBitset) {
                val rangeTypeBits = EntryType.RANGE.code

                // The fixed flags built in the loop are discarded in this branch.
                encoded = maxVendorIdBits + rangeTypeBits +
                        encodeVendorRanges(ranges)
            } else
                encoded = maxVendorIdBits + fixedFieldTypeBits +
                        encoded
            return encoded
        }

        /**
         * Reads fields in the order encode writes them, advancing startIndex by each field's
         * width.
         */
        fun decode(value: String): VendorBits {
            var startIndex = 0
            val maxVendorIdBits = NumberCodec.parse(
                value.substring(startIndex, startIndex + FieldSpec.maxId.bitLength),
                FieldSpec.maxId.bitLength
            ).toInt()
            startIndex += FieldSpec.maxId.bitLength

            // Only one character is read for the type field.
            val fieldTypeBits = EntryType.fromCode(NumberCodec.parse(value[startIndex].toString(),
                FieldSpec.encodingType.bitLength).toInt())
            startIndex += FieldSpec.encodingType.bitLength

            val decoded: VendorBits
            if (fieldTypeBits == EntryType.RANGE) {
                decoded = VendorBits()
                val numRanges = NumberCodec.parse(
                    value.substring(startIndex, startIndex + FieldSpec.numEntries.bitLength),
                    FieldSpec.numEntries.bitLength
                ).toInt()
                startIndex += FieldSpec.numEntries.bitLength

                for (n in 0 until numRanges) {
                    val singleOrRange = SingleOrRangeCodec.decodeFlag(value[startIndex].toString()); startIndex += FieldSpec.singleOrRange.bitLength
                    var startVendorId: Int = NumberCodec.parse(value.substring(startIndex, startIndex + FieldSpec.vendorId.bitLength), FieldSpec.vendorId.bitLength).toInt(); startIndex += FieldSpec.vendorId.bitLength
                    // Ids above the max-id field are rejected with IllegalArgumentException.
                    require(startVendorId <= maxVendorIdBits) { "Vendor id $startVendorId exceeds max vendor id $maxVendorIdBits" }

                    if (singleOrRange) {
                        val endVendorId: Int = NumberCodec.parse(value.substring(startIndex, startIndex + FieldSpec.vendorId.bitLength), FieldSpec.vendorId.bitLength).toInt(); startIndex += FieldSpec.vendorId.bitLength
                        require(endVendorId <= maxVendorIdBits) { "Vendor id $endVendorId exceeds max vendor id $maxVendorIdBits" }

                        // Adds start..end inclusive, so 3 and 5 add 3, 4 and 5; a reversed pair
                        // (start > end) adds nothing.
                        if (startVendorId <= endVendorId)
                            do {
                                decoded.add(startVendorId++)
                            } while (startVendorId != endVendorId + 1)
                    } else {
                        decoded.add(startVendorId)
                    }
                }
            } else {
                // The fixed body is exactly max-id characters long, one per id.
                decoded = FixedEntryCodec.decode(value.substring(startIndex, startIndex + maxVendorIdBits), maxVendorIdBits)
                startIndex += maxVendorIdBits
            }
            // position records the total characters consumed, so a caller can continue reading
            // after this field.
            decoded.position.set(startIndex)

            return decoded
        }
    }
}
