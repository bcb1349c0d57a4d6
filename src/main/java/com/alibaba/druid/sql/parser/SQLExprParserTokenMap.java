/*
 * Builds a lookup table that turns each Token constant into a small positive case number, so code
 * can switch on the int read from switchMap[token.ordinal()] instead of on the enum itself. The
 * static initializer fills the table once, when the class is first initialized, and nothing in
 * this class writes to it afterwards. Each listed token gets a distinct number from 1 to 227, in
 * the order written, and every other token keeps the int default of 0.
 */
package com.alibaba.druid.sql.parser;

/**
 * Declares only static state and no constructor, so it is used through the class name.
 * Package-private access keeps the table visible only inside com.alibaba.druid.sql.parser.
 */
class SQLExprParserTokenMap
{
    // Case index per token ordinal, used by the token switches in SQLExprParser; unlisted tokens stay 0
	static final int[] switchMap = new int[Token.values().length];

    static {
        // The array was sized from Token.values().length, so every ordinal from 0 to length minus
        // 1 is a valid slot. A lookup for any Token, listed here or not, therefore never goes out
        // of bounds.
        switchMap[Token.CARET.ordinal()] = 1;
        // Slots come from ordinal() at run time, not from fixed numbers. Inserting or reordering
        // Token constants shifts which slot is written but keeps each token paired with its case
        // number. Removing a constant named here stops this class compiling.
        switchMap[Token.SUBGT.ordinal()] = 2;
        switchMap[Token.LT_SUB_GT.ordinal()] = 3;
        switchMap[Token.SUBGTGT.ordinal()] = 4;
        switchMap[Token.POUNDGT.ordinal()] = 5;
        switchMap[Token.POUNDGTGT.ordinal()] = 6;
        // Each token name appears once in this block, so each slot is written at most once. If a
        // name were repeated, the later line would win because the assignments run top to bottom,
        // and the earlier number would be left with no token.
        switchMap[Token.QUESQUES.ordinal()] = 7;
        switchMap[Token.QUESBAR.ordinal()] = 8;
        switchMap[Token.QUESAMP.ordinal()] = 9;
        switchMap[Token.COMMA.ordinal()] = 10;
        switchMap[Token.DOT.ordinal()] = 11;
        // Example: when the current token is LITERAL_INT, switchMap[Token.LITERAL_INT.ordinal()]
        // reads 12, so a switch takes its case 12 branch. A token named nowhere in this block
        // reads 0, and since no number assigned here is 0, it falls to the default branch.
        switchMap[Token.LITERAL_INT.ordinal()] = 12;
        switchMap[Token.LITERAL_FLOAT.ordinal()] = 13;
        switchMap[Token.LITERAL_CHARS.ordinal()] = 14;
        switchMap[Token.LITERAL_ALIAS.ordinal()] = 15;
        switchMap[Token.QUES.ordinal()] = 16;
        switchMap[Token.PLUS.ordinal()] = 17;
        switchMap[Token.SUB.ordinal()] = 18;
        switchMap[Token.LPAREN.ordinal()] = 19;
        switchMap[Token.IDENTIFIER.ordinal()] = 20;
        switchMap[Token.BANG.ordinal()] = 21;
        switchMap[Token.CASE.ordinal()] = 22;
        switchMap[Token.CAST.ordinal()] = 23;
        switchMap[Token.NULL.ordinal()] = 24;
        switchMap[Token.INTERVAL.ordinal()] = 25;
        switchMap[Token.LBRACE.ordinal()] = 26;
        switchMap[Token.IF.ordinal()] = 27;
        switchMap[Token.CHECK.ordinal()] = 28;
        switchMap[Token.INDEX.ordinal()] = 29;
        switchMap[Token.PRIMARY.ordinal()] = 30;
        switchMap[Token.KEY.ordinal()] = 31;
        switchMap[Token.REPLACE.ordinal()] = 32;
        switchMap[Token.VARIANT.ordinal()] = 33;
        // The numbers follow the line order only and do not group tokens by kind, so RPAREN, AS
        // and the comparison tokens sit side by side. To see which token a case number in a switch
        // stands for, look it up here.
        switchMap[Token.RPAREN.ordinal()] = 34;
        switchMap[Token.AS.ordinal()] = 35;
        switchMap[Token.EQ.ordinal()] = 36;
        switchMap[Token.EQEQ.ordinal()] = 37;
        switchMap[Token.LT.ordinal()] = 38;
        switchMap[Token.LTEQ.ordinal()] = 39;
        switchMap[Token.GT.ordinal()] = 40;
        switchMap[Token.GTEQ.ordinal()] = 41;
        switchMap[Token.LTGT.ordinal()] = 42;
        switchMap[Token.SEMI.ordinal()] = 43;
        switchMap[Token.IS.ordinal()] = 44;
        switchMap[Token.INSERT.ordinal()] = 45;
        switchMap[Token.NEW.ordinal()] = 46;
        switchMap[Token.LITERAL_NCHARS.ordinal()] = 47;
        switchMap[Token.DEFAULT.ordinal()] = 48;
        switchMap[Token.DUAL.ordinal()] = 49;
        switchMap[Token.LIMIT.ordinal()] = 50;
        switchMap[Token.SCHEMA.ordinal()] = 51;
        switchMap[Token.COLUMN.ordinal()] = 52;
        switchMap[Token.END.ordinal()] = 53;
        switchMap[Token.COMMENT.ordinal()] = 54;
        switchMap[Token.COMPUTE.ordinal()] = 55;
        switchMap[Token.ENABLE.ordinal()] = 56;
        switchMap[Token.DISABLE.ordinal()] = 57;
        switchMap[Token.INITIALLY.ordinal()] = 58;
        switchMap[Token.SEQUENCE.ordinal()] = 59;
        switchMap[Token.USER.ordinal()] = 60;
        switchMap[Token.EXPLAIN.ordinal()] = 61;
        switchMap[Token.WITH.ordinal()] = 62;
        switchMap[Token.GRANT.ordinal()] = 63;
        switchMap[Token.PCTFREE.ordinal()] = 64;
        switchMap[Token.INITRANS.ordinal()] = 65;
        switchMap[Token.MAXTRANS.ordinal()] = 66;
        switchMap[Token.SEGMENT.ordinal()] = 67;
        switchMap[Token.CREATION.ordinal()] = 68;
        switchMap[Token.IMMEDIATE.ordinal()] = 69;
        switchMap[Token.DEFERRED.ordinal()] = 70;
        switchMap[Token.STORAGE.ordinal()] = 71;
        switchMap[Token.NEXT.ordinal()] = 72;
        switchMap[Token.MINEXTENTS.ordinal()] = 73;
        switchMap[Token.MAXEXTENTS.ordinal()] = 74;
        switchMap[Token.MAXSIZE.ordinal()] = 75;
        switchMap[Token.PCTINCREASE.ordinal()] = 76;
        switchMap[Token.FLASH_CACHE.ordinal()] = 77;
        switchMap[Token.CELL_FLASH_CACHE.ordinal()] = 78;
        switchMap[Token.NONE.ordinal()] = 79;
        switchMap[Token.LOB.ordinal()] = 80;
        switchMap[Token.STORE.ordinal()] = 81;
        switchMap[Token.ROW.ordinal()] = 82;
        switchMap[Token.CHUNK.ordinal()] = 83;
        switchMap[Token.CACHE.ordinal()] = 84;
        switchMap[Token.NOCACHE.ordinal()] = 85;
        switchMap[Token.LOGGING.ordinal()] = 86;
        switchMap[Token.NOCOMPRESS.ordinal()] = 87;
        switchMap[Token.KEEP_DUPLICATES.ordinal()] = 88;
        switchMap[Token.EXCEPTIONS.ordinal()] = 89;
        switchMap[Token.PURGE.ordinal()] = 90;
        // Class initialization runs this whole block to completion before any other thread can
        // read switchMap through the class. Readers therefore see the filled table, never a partly
        // written one.
        switchMap[Token.FULL.ordinal()] = 91;
        switchMap[Token.TO.ordinal()] = 92;
        switchMap[Token.IDENTIFIED.ordinal()] = 93;
        switchMap[Token.PASSWORD.ordinal()] = 94;
        switchMap[Token.BINARY.ordinal()] = 95;
        switchMap[Token.WINDOW.ordinal()] = 96;
        switchMap[Token.OFFSET.ordinal()] = 97;
        switchMap[Token.SHARE.ordinal()] = 98;
        switchMap[Token.START.ordinal()] = 99;
        switchMap[Token.CONNECT.ordinal()] = 100;
        switchMap[Token.MATCHED.ordinal()] = 101;
        switchMap[Token.ERRORS.ordinal()] = 102;
        switchMap[Token.REJECT.ordinal()] = 103;
        switchMap[Token.UNLIMITED.ordinal()] = 104;
        switchMap[Token.BEGIN.ordinal()] = 105;
        switchMap[Token.EXCLUSIVE.ordinal()] = 106;
        switchMap[Token.MODE.ordinal()] = 107;
        switchMap[Token.ADVISE.ordinal()] = 108;
        switchMap[Token.VIEW.ordinal()] = 109;
        switchMap[Token.ESCAPE.ordinal()] = 110;
        switchMap[Token.OVER.ordinal()] = 111;
        switchMap[Token.ORDER.ordinal()] = 112;
        switchMap[Token.CONSTRAINT.ordinal()] = 113;
        switchMap[Token.TYPE.ordinal()] = 114;
        switchMap[Token.OPEN.ordinal()] = 115;
        switchMap[Token.REPEAT.ordinal()] = 116;
        switchMap[Token.TABLE.ordinal()] = 117;
        switchMap[Token.TRUNCATE.ordinal()] = 118;
        switchMap[Token.EXCEPTION.ordinal()] = 119;
        switchMap[Token.FUNCTION.ordinal()] = 120;
        switchMap[Token.IDENTITY.ordinal()] = 121;
        switchMap[Token.EXTRACT.ordinal()] = 122;
        switchMap[Token.DESC.ordinal()] = 123;
        switchMap[Token.DO.ordinal()] = 124;
        switchMap[Token.GROUP.ordinal()] = 125;
        switchMap[Token.MOD.ordinal()] = 126;
        switchMap[Token.CONCAT.ordinal()] = 127;
        switchMap[Token.PARTITION.ordinal()] = 128;
        switchMap[Token.LEAVE.ordinal()] = 129;
        switchMap[Token.CLOSE.ordinal()] = 130;
        switchMap[Token.CONDITION.ordinal()] = 131;
        switchMap[Token.OUT.ordinal()] = 132;
        switchMap[Token.USE.ordinal()] = 133;
        switchMap[Token.EXCEPT.ordinal()] = 134;
        switchMap[Token.INTERSECT.ordinal()] = 135;
        switchMap[Token.MERGE.ordinal()] = 136;
        switchMap[Token.MINUS.ordinal()] = 137;
        switchMap[Token.UNTIL.ordinal()] = 138;
        switchMap[Token.TOP.ordinal()] = 139;
        switchMap[Token.SHOW.ordinal()] = 140;
        switchMap[Token.INOUT.ordinal()] = 141;
        switchMap[Token.OUTER.ordinal()] = 142;
        switchMap[Token.QUALIFY.ordinal()] = 143;
        switchMap[Token.EXISTS.ordinal()] = 144;
        switchMap[Token.NOT.ordinal()] = 145;
        switchMap[Token.FROM.ordinal()] = 146;
        switchMap[Token.SELECT.ordinal()] = 147;
        switchMap[Token.TILDE.ordinal()] = 148;
        switchMap[Token.LEFT.ordinal()] = 149;
        switchMap[Token.RIGHT.ordinal()] = 150;
        switchMap[Token.INNER.ordinal()] = 151;
        switchMap[Token.DATABASE.ordinal()] = 152;
        switchMap[Token.CASCADE.ordinal()] = 153;
        switchMap[Token.LOCK.ordinal()] = 154;
        switchMap[Token.BANGBANG.ordinal()] = 155;
        switchMap[Token.BANG_TILDE.ordinal()] = 156;
        switchMap[Token.LITERAL_HEX.ordinal()] = 157;
        switchMap[Token.COLON.ordinal()] = 158;
        switchMap[Token.ANY.ordinal()] = 159;
        switchMap[Token.SOME.ordinal()] = 160;
        switchMap[Token.ALL.ordinal()] = 161;
        // EOF gets its own number like any other token, so end of input can be matched by its own
        // case rather than landing in the zero default.
        switchMap[Token.EOF.ordinal()] = 162;
        switchMap[Token.TRUE.ordinal()] = 163;
        switchMap[Token.FALSE.ordinal()] = 164;
        switchMap[Token.BITS.ordinal()] = 165;
        switchMap[Token.GLOBAL.ordinal()] = 166;
        switchMap[Token.CONTAINS.ordinal()] = 167;
        switchMap[Token.SET.ordinal()] = 168;
        switchMap[Token.VALUES.ordinal()] = 169;
        switchMap[Token.TRIGGER.ordinal()] = 170;
        switchMap[Token.FOR.ordinal()] = 171;
        switchMap[Token.DELETE.ordinal()] = 172;
        switchMap[Token.BY.ordinal()] = 173;
        switchMap[Token.UPDATE.ordinal()] = 174;
        switchMap[Token.LOOP.ordinal()] = 175;
        switchMap[Token.LIKE.ordinal()] = 176;
        switchMap[Token.UNION.ordinal()] = 177;
        switchMap[Token.CREATE.ordinal()] = 178;
        switchMap[Token.STAR.ordinal()] = 179;
        switchMap[Token.DIV.ordinal()] = 180;
        switchMap[Token.DISTRIBUTE.ordinal()] = 181;
        switchMap[Token.UNIQUE.ordinal()] = 182;
        switchMap[Token.PROCEDURE.ordinal()] = 183;
        switchMap[Token.REFERENCES.ordinal()] = 184;
        switchMap[Token.REVOKE.ordinal()] = 185;
        switchMap[Token.DECLARE.ordinal()] = 186;
        switchMap[Token.DROP.ordinal()] = 187;
        switchMap[Token.RLIKE.ordinal()] = 188;
        switchMap[Token.FOREIGN.ordinal()] = 189;
        switchMap[Token.FETCH.ordinal()] = 190;
        // final on switchMap fixes only the array reference, not its elements, which is why this
        // block can write entries after the array is created.
        switchMap[Token.ASC.ordinal()] = 191;
        switchMap[Token.CURSOR.ordinal()] = 192;
        switchMap[Token.ALTER.ordinal()] = 193;
        switchMap[Token.DISTINCT.ordinal()] = 194;
        switchMap[Token.BETWEEN.ordinal()] = 195;
        switchMap[Token.IN.ordinal()] = 196;
        switchMap[Token.LBRACKET.ordinal()] = 197;
        switchMap[Token.ON.ordinal()] = 198;
        switchMap[Token.COLONCOLON.ordinal()] = 199;
        switchMap[Token.ARRAY.ordinal()] = 200;
        switchMap[Token.SLASH.ordinal()] = 201;
        switchMap[Token.WHERE.ordinal()] = 202;
        switchMap[Token.BANGEQ.ordinal()] = 203;
        switchMap[Token.THEN.ordinal()] = 204;
        switchMap[Token.ELSE.ordinal()] = 205;
        switchMap[Token.NOWAIT.ordinal()] = 206;
        switchMap[Token.COMMIT.ordinal()] = 207;
        switchMap[Token.ANALYZE.ordinal()] = 208;
        switchMap[Token.OPTIMIZE.ordinal()] = 209;
        switchMap[Token.JOIN.ordinal()] = 210;
        switchMap[Token.TABLESPACE.ordinal()] = 211;
        switchMap[Token.GOTO.ordinal()] = 212;
        switchMap[Token.FULLTEXT.ordinal()] = 213;
        switchMap[Token.PARTITIONED.ordinal()] = 214;
        switchMap[Token.EQGT.ordinal()] = 215;
        switchMap[Token.CARETEQ.ordinal()] = 216;
        switchMap[Token.COLONEQ.ordinal()] = 217;
        switchMap[Token.LTEQGT.ordinal()] = 218;
        switchMap[Token.BANGLT.ordinal()] = 219;
        switchMap[Token.BANGGT.ordinal()] = 220;
        switchMap[Token.ILIKE.ordinal()] = 221;
        switchMap[Token.MONKEYS_AT_AT.ordinal()] = 222;
        switchMap[Token.MONKEYS_AT_GT.ordinal()] = 223;
        switchMap[Token.LT_MONKEYS_AT.ordinal()] = 224;
        switchMap[Token.TILDE_STAR.ordinal()] = 225;
        switchMap[Token.BANG_TILDE_STAR.ordinal()] = 226;
        // 227 is the highest number assigned. A token added to the table takes the next free
        // value, 228, which keeps every number unique so a new case cannot share a branch with an
        // existing token.
        switchMap[Token.TILDE_EQ.ordinal()] = 227;
    }
}
