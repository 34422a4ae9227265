/*
 * Stores a set of words in a chained hash table built from flat arrays, answers whether a word or
 * any space-separated term of a phrase is present, and encodes the table as a Transmitable. Each
 * added word becomes an entry id, taken in order from used. The per-bucket head array and the
 * per-entry next array form the chains, and the characters of all words sit back to back in
 * wordData, with wordPos giving each start. Because entries and their characters are appended in
 * the same order, a word's length is the next entry's start minus its own, or wordDataUsed minus
 * its own for the last entry. add and find both pass input through CharUtil upper-case helpers
 * before hashing.
 */
package m2.extension.category.msg;

import aiur.forge.util.ByteUtil;
import aiur.forge.util.CharUtil;
import aiur.stargate.msg.Transmitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopcategoryDictionary extends Transmitable {

    public static final int DEFAULT_BUCKET_SIZE = 16384;

    /**
     * Starting value of the running hash in bitwisehash.
     */
    private static final int HASH_SEED = 1159241;

    private int bucketSize;

    /**
     * First entry id of each bucket's chain, or -1 for an empty bucket.
     */
    private int hashHeadPosition[];

    /**
     * Start offset in wordData of each entry, ascending with entry id.
     */
    private int wordPos[];

    /**
     * Next entry id in the same bucket chain, with -1 at the end.
     */
    private int next[];

    private char[] wordData;

    /**
     * This is also the number of stored words, so valid entry ids are 0..used-1.
     */
    private int used; // position of next bucket

    private int capacity; // for expanding

    /**
     * Characters written so far, which is also the end of the last word.
     */
    private int wordDataUsed;

    private int wordDataCapacity;

    /**
     * Leaves every array null, so this instance must be filled by deserialize before add or find.
     */
    public StopcategoryDictionary() {
    }

    public StopcategoryDictionary(int bucketSize) {
        init(bucketSize);
    }

    /**
     * Starts the entry arrays at one slot per bucket and the character buffer at three chars per
     * slot, so 16384 buckets give 49152 chars; every bucket starts empty.
     */
    private void init(int size) {
        // here's 3 bucket's word length
        bucketSize = size;
        capacity = bucketSize;
        wordDataCapacity = capacity * 3;
        used = 0;
        wordDataUsed = 0;

        hashHeadPosition = new int[bucketSize];
        wordPos = new int[capacity];
        next = new int[capacity];
        wordData = new char[wordDataCapacity];

        for (int i = 0; i < bucketSize; i++) {
            hashHeadPosition[i] = -1;
        }
    }

    /**
     * Adds the whole string as one key, spaces included.
     */
    public final void add(String str) {
        add(str.toCharArray(), 0, str.length());
    }

    /**
     * symbol[begin] ~ symbol[begin+length]
     * 
     * @param symbol
     * @param begin
     * @param length
     */
    private void add(char symbol[], int begin, int length) {
        assert length > 0;

        symbol = CharUtil.toUpperCase(symbol, begin, length);

        int hashValue = bitwisehash(symbol, begin, length);

        // traverse hashHeap
        int previousLink = -1;
        int currentLink = hashHeadPosition[hashValue];
        assert currentLink >= -1 && currentLink < used : "1," + currentLink + "," + used;
        while (currentLink != -1 && !matchWord(symbol, begin, length, currentLink)) {
            previousLink = currentLink;
            currentLink = next[currentLink];
            assert currentLink >= -1 && currentLink < used : "2," + currentLink + "," + used;
        }

        // No equal word is in the chain, so this takes the next entry id, copies the characters
        // and ends the chain there. The new entry hangs off the bucket head if the bucket was
        // empty, and off the old tail otherwise.
        if (currentLink == -1) {
            currentLink = getNextBucket();
            storeWord(currentLink, symbol, begin, length);
            next[currentLink] = -1;

            if (previousLink == -1) {
                hashHeadPosition[hashValue] = currentLink;
            } else {
                next[previousLink] = currentLink;
            }
            assert currentLink >= -1 && currentLink < used : "3," + currentLink + "," + used;
        } else {
            // An equal word already exists, so the table is left unchanged and only a message is
            // printed.
            System.out.println("Cannot use duplicated word as a key : " + new String(symbol, begin, length));
        }
    }

    /**
     * Splits on single spaces and returns true as soon as one term is stored: "red fruit" matches
     * if either "red" or "fruit" was added.
     */
    public boolean find(String str) {
        String terms[] = str.split(" ");

        for (String key : terms) {
            if (this.find(key.toCharArray(), 0, key.length())) {
                return true;
            }
        }

        return false;
    }

    public boolean find(char symbol[], int begin, int length) {
        assert length > 0;

        // Hashing and matching below start from index 0 of the converted array rather than from
        // begin.
        symbol = CharUtil.getUpperCase(symbol, begin, length);
        int hashValue = bitwisehash(symbol, 0, length);

        // traverse hashHeap
        int currentLink = hashHeadPosition[hashValue];
        assert currentLink >= -1 && currentLink < used : "1," + currentLink + "," + used;
        while (currentLink != -1 && !matchWord(symbol, 0, length, currentLink)) {
            currentLink = next[currentLink];
            assert currentLink >= -1 && currentLink < used : "2," + currentLink + "," + used;
        }

        if (currentLink == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hands out entry ids in sequence and grows wordPos and next when all slots are taken; the
     * character buffer grows separately, in storeWord.
     */
    private int getNextBucket() {
        if (used >= capacity) {
            // Grows the entry arrays by a factor of 1.2, at least by one: 16384 becomes 19660. Only
            // the first used entries are copied.
            capacity = Math.max((int) (capacity * 1.2), used + 1);

            int newWordPos[] = new int[capacity];
            System.arraycopy(wordPos, 0, newWordPos, 0, used);
            int newNext[] = new int[capacity];
            System.arraycopy(next, 0, newNext, 0, used);
            wordPos = newWordPos;
            next = newNext;
        }

        // Returns the id before incrementing, so the first word gets 0.
        return used++;
    }

    /**
     * Shift-add-xor hash over the given range of characters.
     */
    private int bitwisehash(char[] word, int begin, int length) {
        int h = HASH_SEED;

        for (int i = begin; i < begin + length; i++) {
            h ^= ((h << 5) + word[i] + (h >> 2));
        }

        // Masking the sign bit keeps the remainder in 0..bucketSize-1 even after h overflows to a
        // negative int.
        return (h & 0x7FFFFFFF) % bucketSize;
    }

    /**
     * Derives the stored entry's length from neighbouring offsets before comparing: with wordPos
     * [0, 3] and wordDataUsed 7, entry 0 has length 3 and entry 1 has length 4.
     */
    private boolean matchWord(char symbol[], int begin, int length, int wordID) {
        assert wordID >= 0 && wordID < used : wordID + "," + used;

        int pos = wordPos[wordID];
        int wordLength = (wordID == used - 1 ? wordDataUsed : wordPos[wordID + 1]) - pos;

        if (length == wordLength) {
            for (int i = 0; i < length; i++) {
                if (symbol[begin + i] != wordData[pos + i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run right after getNextBucket hands out currentLink, so offsets stay in entry-id order
     * and the lengths derived from them stay correct.
     */
    private void storeWord(int currentLink, char symbol[], int begin, int length) {
        if (wordDataUsed + length >= wordDataCapacity) {
            // Grows by a factor of 1.2 when the new word would reach capacity, and at least enough
            // for the word: the default 49152 becomes 58982.
            wordDataCapacity = Math.max((int) (wordDataCapacity * 1.2), wordDataUsed + length + 1);
            char newWordData[] = new char[wordDataCapacity];
            System.arraycopy(wordData, 0, newWordData, 0, wordDataUsed);
            wordData = newWordData;
        }

        wordPos[currentLink] = wordDataUsed;
        for (int i = 0; i < length; i++) {
            wordData[wordDataUsed++] = symbol[begin + i];
        }
    }
    
    @Override
    public void deserialize(InputStream is) throws IOException {
        bucketSize = ByteUtil.readInt(is);
        if (bucketSize <= 0) {
            throw new IOException("Invalid bucket size : " + bucketSize);
        }

        hashHeadPosition = new int[bucketSize];
        for (int i = 0; i < bucketSize; i++) {
            hashHeadPosition[i] = ByteUtil.readInt(is);
        }

        used = this.capacity = ByteUtil.readInt(is);
        if (used < 0) {
            throw new IOException("Invalid entry count : " + used);
        }
        for (int i = 0; i < bucketSize; i++) {
            // Head links can be checked only once used is known, because used bounds the valid
            // entry ids.
            if (hashHeadPosition[i] < -1 || hashHeadPosition[i] >= used) {
                throw new IOException("Invalid bucket link : " + hashHeadPosition[i]);
            }
        }
        wordPos = new int[used];
        for (int i = 0; i < used; i++) {
            wordPos[i] = ByteUtil.readInt(is);
        }

        next = new int[used];
        for (int i = 0; i < used; i++) {
            next[i] = ByteUtil.readInt(is);
            if (next[i] < -1 || next[i] >= used) {
                throw new IOException("Invalid entry link : " + next[i]);
            }
        }

        wordDataUsed = this.wordDataCapacity = ByteUtil.readInt(is);
        if (wordDataUsed < 0) {
            throw new IOException("Invalid word data length : " + wordDataUsed);
        }
        // Each start must lie between 0 and the next entry's start, so every derived word length
        // is non-negative and stays inside the buffer.
        for (int i = 0; i < used; i++) {
            int limit = (i == used - 1) ? wordDataUsed : wordPos[i + 1];
            if (wordPos[i] < 0 || wordPos[i] > limit || limit > wordDataUsed) {
                throw new IOException("Invalid word position : " + wordPos[i]);
            }
        }
        wordData = new char[wordDataUsed];
        for (int i = 0; i < wordDataUsed; i++) {
            wordData[i] = ByteUtil.readChar(is);
        }
    }

    @Override
    public Transmitable getInstance() {
        return new StopcategoryDictionary();
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public void serialize(OutputStream os) throws IOException {
        ByteUtil.writeInt(os, bucketSize);
        for (int i = 0; i < bucketSize; i++) {
            ByteUtil.writeInt(os, hashHeadPosition[i]);
        }

        ByteUtil.writeInt(os, used);

        for (int i = 0; i < used; i++) {
            ByteUtil.writeInt(os, wordPos[i]);
        }

        for (int i = 0; i < used; i++) {
            ByteUtil.writeInt(os, next[i]);
        }

        ByteUtil.writeInt(os, wordDataUsed);
        for (int i = 0; i < wordDataUsed; i++) {
            ByteUtil.writeChar(os, wordData[i]);
        }
    }

    /**
     * Prints every stored word, one per line, bucket by bucket and in chain order within each
     * bucket. Each length is derived from the next offset, as matchWord does.
     */
    public void printEntries() {
        for (int i = 0; i < hashHeadPosition.length; i++) {
            if (hashHeadPosition[i] != -1) {
                int wordID = hashHeadPosition[i];
                int wordP = wordPos[wordID];
                int wordLength = (wordID == used - 1 ? wordDataUsed : wordPos[wordID + 1]) - wordP;

                System.out.println(new String(wordData, wordP, wordLength));

                while (next[wordID] >= 0) {
                    wordID = next[wordID];
                    wordP = wordPos[wordID];
                    wordLength = (wordID == used - 1 ? wordDataUsed : wordPos[wordID + 1]) - wordP;

                    System.out.println(new String(wordData, wordP, wordLength));
                }
            }
        }
    }
}
