/*
 * Carries a category repository request across the wire: the collection ID, highlight start and
 * end tags, a total result count and its count method, per-group scored results, a DocumentReq and
 * optional per-result weights. serialize writes these in one fixed order and deserialize reads
 * them back in exactly that order, so adding, removing or reordering a field in one method needs
 * the same change in the other. Every array on the wire is preceded by an int count, and the
 * private read helpers reject a negative count with an IOException before looping.
 */
package m2.extension.category.msg.repository;

import aiur.forge.util.ByteUtil;
import aiur.stargate.msg.Transmitable;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import m2.context.msg.protocol.query.Query;
import m2.context.msg.protocol.query.SelectSet;
import m2.context.msg.protocol.result.GroupResult;
import m2.extension.category.msg.protocol.Protocol;

public class RepositoryReqT extends Transmitable
{
    /**
     * The collection ID and both highlight tags come from the Query in the constructor and travel
     * as char arrays through writeChars and readChars.
     */
    private char[] collectionID;
    private char[] startTag;
    private char[] endTag;

    private int totalResultCount;
    private byte resultCountMethod;
    private DocumentReq documentReq;

    /**
     * Each entry holds ids and either int or float values, as chosen by its type byte.
     */
    private GroupResult[] groupResults;

    // Result weights
    private int[] weights;

    /**
     * The DocumentReq, group results and weights are stored by reference, so later changes the
     * caller makes to those arrays show up in what serialize writes; weight may be null.
     */
    public RepositoryReqT(Query query, int totalResultCount, byte resultCountMethod, DocumentReq documentReq, GroupResult[] groupResults, int[] weight)
    {
        this.collectionID = query.getFromField();
        this.startTag = query.getHighLightStartTag();
        this.endTag = query.getHighLightEndTag();
        this.totalResultCount = totalResultCount;
        this.resultCountMethod = resultCountMethod;
        this.documentReq = documentReq;
        this.groupResults = groupResults;
        this.weights = weight;
    }

    /**
     * Leaves every field null or zero; getInstance uses it and deserialize then sets the fields.
     */
    public RepositoryReqT()
    {
        // Do Nothing
    }

    @Override
    public boolean isNull()
    {
        return false;
    }

    @Override
    public void serialize(OutputStream out) throws IOException
    {
        // The stream begins with the three char arrays, then the result count and its method byte,
        // then the group results.
        ByteUtil.writeChars(out, collectionID);
        ByteUtil.writeChars(out, startTag);
        ByteUtil.writeChars(out, endTag);

        ByteUtil.writeInt(out, totalResultCount);
        ByteUtil.writeByte(out, resultCountMethod);
        // Example: one INT_RESULT group of two entries writes the count 1, the type byte, the size
        // 2, then id, int, id, int.
        ByteUtil.writeInt(out, groupResults.length);
        for (int j = 0; j < groupResults.length; j++) {
            // Only INT_RESULT and FLOAT_RESULT types write pairs. deserialize throws IOException on
            // any other type.
            byte type = groupResults[j].getType();
            // INT_RESULT: int values, FLOAT_RESULT: float values
            assert ((type == Protocol.GroupResult.INT_RESULT) || (type == Protocol.GroupResult.FLOAT_RESULT));

            ByteUtil.writeByte(out, type);
            ByteUtil.writeInt(out, groupResults[j].groupResultSize());
            // ids and the value array are indexed together by k up to groupResultSize(), so both
            // must hold at least that many entries.
            char ids[][] = groupResults[j].getIds();
            if (type == Protocol.GroupResult.INT_RESULT) {
                int[] values = groupResults[j].getIntValues();
                for (int k = 0; k < groupResults[j].groupResultSize(); k++) {
                    ByteUtil.writeChars(out, ids[k]);
                    ByteUtil.writeInt(out, values[k]);
                }
            } else if (type == Protocol.GroupResult.FLOAT_RESULT) {
                float[] values = groupResults[j].getFloatValues();
                for (int k = 0; k < groupResults[j].groupResultSize(); k++) {
                    ByteUtil.writeChars(out, ids[k]);
                    ByteUtil.writeFloat(out, values[k]);
                }
            }
        }

        // The DocumentReq follows: select fields with their option byte, then document IDs, each
        // list written as a count followed by its items.
        SelectSet[] selectSet = documentReq.getSelectSet();
        ByteUtil.writeInt(out, selectSet.length);
        for (int i = 0; i < selectSet.length; i++) {
            ByteUtil.writeChars(out, selectSet[i].getField());
            ByteUtil.writeByte(out, selectSet[i].getOption());
        }
        int[] docIDs = documentReq.getDocIDs();
        ByteUtil.writeInt(out, docIDs.length);
        for (int i = 0; i < docIDs.length; i++) {
            ByteUtil.writeInt(out, docIDs[i]);
        }
        // Keywords are written as a group count, then per group a word count, then per word its
        // length and each char one at a time; readKeywords mirrors this. For {{"ab"}} the stream
        // is 1, 1, 2, 'a', 'b'.
        char[][][] keywords = documentReq.getKeywords();
        ByteUtil.writeInt(out, keywords.length);
        for (int i = 0; i < keywords.length; i++) {
            ByteUtil.writeInt(out, keywords[i].length);
            for (int j = 0; j < keywords[i].length; j++) {
                ByteUtil.writeInt(out, keywords[i][j].length);
                for (int k = 0; k < keywords[i][j].length; k++) {
                    ByteUtil.writeChar(out, keywords[i][j][k]);
                }
            }
        }
        // Extended keywords use the same layout and are read back by the same helper.
        char[][][] extKeywords = documentReq.getExtKeywords();
        ByteUtil.writeInt(out, extKeywords.length);
        for (int i = 0; i < extKeywords.length; i++) {
            ByteUtil.writeInt(out, extKeywords[i].length);
            for (int j = 0; j < extKeywords[i].length; j++) {
                ByteUtil.writeInt(out, extKeywords[i][j].length);
                for (int k = 0; k < extKeywords[i][j].length; k++) {
                    ByteUtil.writeChar(out, extKeywords[i][j][k]);
                }
            }
        }
        // These five flags must keep this order, because deserialize reads them by position into
        // the DocumentReq constructor arguments.
        ByteUtil.writeBoolean(out, documentReq.isSynonymExtend());
        ByteUtil.writeBoolean(out, documentReq.isStopwordExtend());
        ByteUtil.writeBoolean(out, documentReq.isStopcategoryExtend());
        ByteUtil.writeBoolean(out, documentReq.isUsePercentage());
        ByteUtil.writeBoolean(out, documentReq.isBannedWordExtend());

        // maxWeight sits between the flags and the symbol map options, so deserialize reads it at
        // this point even though it applies it only after building the DocumentReq.
        ByteUtil.writeInt(out, documentReq.getMaxWeight());

        // Each row carries its own length, so rows may differ in size.
        boolean[][] symbolMapOptions = documentReq.getSymbolMapOptions();
        ByteUtil.writeInt(out, symbolMapOptions.length);
        for (int i = 0; i < symbolMapOptions.length; i++) {
            ByteUtil.writeInt(out, symbolMapOptions[i].length);
            for (int j = 0; j < symbolMapOptions[i].length; j++) {
                ByteUtil.writeBoolean(out, symbolMapOptions[i][j]);
            }
        }

        // Last DocumentReq value on the wire; deserialize reads it inside the
        // setHighlightThreshold call after the constructor.
        ByteUtil.writeInt(out, documentReq.getHighlightThreshold());

        // A null weights array is sent as a zero count, which deserialize turns into an empty
        // array rather than null.
        if (this.weights != null) {
            ByteUtil.writeInt(out, this.weights.length);
            for (int i = 0; i < this.weights.length; i++) {
                ByteUtil.writeInt(out, this.weights[i]);
            }
        } else {
            ByteUtil.writeInt(out, 0);
        }
    }

    @Override
    public void deserialize(InputStream in) throws IOException
    {
        // Reads every value in the order serialize wrote it; a negative count anywhere stops with
        // an IOException from readCount.
        collectionID = ByteUtil.readChars(in);
        startTag = ByteUtil.readChars(in);
        endTag = ByteUtil.readChars(in);

        totalResultCount = ByteUtil.readInt(in);
        resultCountMethod = ByteUtil.readByte(in);
        int opResultsSize = readCount(in);
        List<GroupResult> groupResultList = new ArrayList<GroupResult>();
        for (int j = 0; j < opResultsSize; j++) {
            byte type = ByteUtil.readByte(in);
            // The group size is read before its pairs and passed to the GroupResult constructor;
            // groupResultSize() then bounds the loop that adds each id/value pair.
            GroupResult groupResult = new GroupResult(type, readCount(in));
            int opResultSize = groupResult.groupResultSize();
            if (groupResult.getType() == Protocol.GroupResult.INT_RESULT) {
                for (int k = 0; k < opResultSize; k++) {
                    // Java evaluates arguments left to right, so the id is read before its value,
                    // matching the write order.
                    groupResult.addResult(ByteUtil.readChars(in), ByteUtil.readInt(in));
                }
            } else if (groupResult.getType() == Protocol.GroupResult.FLOAT_RESULT) {
                for (int k = 0; k < opResultSize; k++) {
                    groupResult.addResult(ByteUtil.readChars(in), ByteUtil.readFloat(in));
                }
            } else {
                // Any other type aborts the whole deserialize, since the stream carries no length
                // by which to skip that group's payload.
                throw new IOException("Illegal result type : " + groupResult.getType());
            }
            groupResultList.add(groupResult);
        }
        groupResults = groupResultList.toArray(new GroupResult[groupResultList.size()]);

        int selectSetSize = readCount(in);
        List<SelectSet> selectSetList = new ArrayList<SelectSet>();
        for (int i = 0; i < selectSetSize; i++) {
            // The field chars are read before the option byte here too, by left-to-right argument
            // evaluation.
            selectSetList.add(new SelectSet(ByteUtil.readChars(in), ByteUtil.readByte(in)));
        }
        SelectSet[] selectSet = selectSetList.toArray(new SelectSet[selectSetList.size()]);
        int[] docIDs = readInts(in);
        char[][][] keywords = readKeywords(in);
        char[][][] extKeywords = readKeywords(in);
        boolean synonymExtend = ByteUtil.readBoolean(in);
        boolean stopwordExtend = ByteUtil.readBoolean(in);
        boolean stopcategoryExtend = ByteUtil.readBoolean(in);
        boolean usePercentage = ByteUtil.readBoolean(in);
        boolean bannedWordExtend = ByteUtil.readBoolean(in);

        int maxWeight = ByteUtil.readInt(in);

        int symbolMapOptionsSize = readCount(in);
        List<boolean[]> symbolMapOptionList = new ArrayList<boolean[]>();
        for (int i = 0; i < symbolMapOptionsSize; i++) {
            symbolMapOptionList.add(readBooleans(in));
        }
        boolean[][] symbolMapOptions = symbolMapOptionList.toArray(new boolean[symbolMapOptionList.size()][]);

        // maxWeight and the highlight threshold are not constructor arguments, so they are set on
        // the built object afterwards.
        documentReq = new DocumentReq(selectSet, docIDs, keywords, extKeywords, synonymExtend, stopwordExtend, stopcategoryExtend, usePercentage, bannedWordExtend, symbolMapOptions);
        documentReq.setMaxWeight(maxWeight);
        // This read has to follow the symbol map options to match the stream.
        documentReq.setHighlightThreshold(ByteUtil.readInt(in));

        // A zero count yields a length-0 array, so getWeights is non-null after deserialize.
        this.weights = readInts(in);
    }

    /**
     * Shared guard for every count on the wire: zero gives empty loops, a negative value throws an
     * IOException naming it.
     */
    private static int readCount(InputStream in) throws IOException
    {
        int count = ByteUtil.readInt(in);
        if (count < 0) {
            throw new IOException("Illegal count : " + count);
        }
        return count;
    }

    /**
     * Reads a count and then that many ints, boxing them in a list before copying into an int
     * array of that size; zero gives an empty array.
     */
    private static int[] readInts(InputStream in) throws IOException
    {
        int count = readCount(in);
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            list.add(ByteUtil.readInt(in));
        }
        int[] values = new int[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    /**
     * Same pattern as readInts for booleans, used once for each row of the symbol map options.
     */
    private static boolean[] readBooleans(InputStream in) throws IOException
    {
        int count = readCount(in);
        List<Boolean> list = new ArrayList<Boolean>();
        for (int i = 0; i < count; i++) {
            list.add(ByteUtil.readBoolean(in));
        }
        boolean[] values = new boolean[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    /**
     * Rebuilds the three-level keyword array; each word's chars are gathered in a CharArrayWriter
     * and turned into a char array, and a zero count at any level gives an empty array there.
     */
    private static char[][][] readKeywords(InputStream in) throws IOException
    {
        int groupCount = readCount(in);
        List<char[][]> groups = new ArrayList<char[][]>();
        for (int i = 0; i < groupCount; i++) {
            int wordCount = readCount(in);
            List<char[]> words = new ArrayList<char[]>();
            for (int j = 0; j < wordCount; j++) {
                int length = readCount(in);
                CharArrayWriter word = new CharArrayWriter();
                for (int k = 0; k < length; k++) {
                    word.write(ByteUtil.readChar(in));
                }
                words.add(word.toCharArray());
            }
            groups.add(words.toArray(new char[words.size()][]));
        }
        return groups.toArray(new char[groups.size()][][]);
    }

    @Override
    public Transmitable getInstance()
    {
        // Returns a new empty instance from the no-argument constructor; deserialize is what fills
        // its fields.
        return new RepositoryReqT();
    }

    public char[] getCollectionID()
    {
        return collectionID;
    }

    public DocumentReq getDocumentReq()
    {
        return documentReq;
    }

    public char[] getEndTag()
    {
        return endTag;
    }

    public byte getResultCountMethod()
    {
        return resultCountMethod;
    }

    public char[] getStartTag()
    {
        return startTag;
    }

    public int getTotalResultCount()
    {
        return totalResultCount;
    }

    public GroupResult[] getGroupResults()
    {
        return groupResults;
    }

    /**
     * Null only when constructed or set with a null array; after deserialize it is never null.
     */
    public int[] getWeights()
    {
        return weights;
    }

    public void setTotalResultCount(int totalResultCount)
    {
        this.totalResultCount = totalResultCount;
    }

    public void setDocumentReq(DocumentReq documentReq)
    {
        this.documentReq = documentReq;
    }

    public void setWeights(int[] weights)
    {
        this.weights = weights;
    }
}
