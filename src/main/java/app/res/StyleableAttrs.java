/*
 * Holds only static int constants and int arrays, with no methods and no state that changes. The
 * scalar constants are small values grouped into gapless runs starting at 0 or 1, and several runs
 * reuse the same numbers. The arrays mix values near 16.8 million with values near 2.13 billion,
 * each array in ascending order. The code itself ties no constant to any array, so any pairing
 * rests on the code that reads them.
 */
package app.res;

/**
 * Each int field is a compile-time constant, so javac copies its value into every class that reads
 * it, and a changed value takes effect there only after those classes are rebuilt; the arrays are
 * shared objects read at run time.
 */
public final class StyleableAttrs {
    /**
     * attrLowerN0 through attrLowerZ0 hold 0 to 12 and attrA0 through attrV0 carry on from 13 to
     * 34, one gapless run of 35 values, the same count as the entries of attrsLowerM0.
     */
    public static final int attrA0 = 13;
    /**
     * attrLowerT1 through attrLowerZ1 hold 0 to 6 and attrA1 through attrC1 go on from 7 to 9, ten
     * values in all; attrE1 through attrN1 form a second run from 0 to 9. Ten is also the length
     * of attrsR, attrsLowerS1 and attrsD1.
     */
    public static final int attrA1 = 7;
    public static final int attrB0 = 14;
    public static final int attrB1 = 8;
    public static final int attrC0 = 15;
    public static final int attrC1 = 9;
    /**
     * attrD through attrO cover 0 to 11 with no gaps, twelve values, the length shared by attrsC
     * and attrsS. Because attrD and attrE1 are both 0, a value alone can't tell which run it came
     * from.
     */
    public static final int attrD = 0;
    public static final int attrD0 = 16;
    public static final int attrE = 1;
    public static final int attrE0 = 17;
    public static final int attrE1 = 0;
    public static final int attrF = 2;
    public static final int attrF0 = 18;
    public static final int attrF1 = 1;
    public static final int attrG = 3;
    public static final int attrG0 = 19;
    public static final int attrG1 = 2;
    public static final int attrH = 4;
    public static final int attrH0 = 20;
    public static final int attrH1 = 3;
    public static final int attrI = 5;
    public static final int attrI0 = 21;
    public static final int attrI1 = 4;
    public static final int attrJ = 6;
    public static final int attrJ0 = 22;
    public static final int attrJ1 = 5;
    public static final int attrK = 7;
    public static final int attrK0 = 23;
    public static final int attrK1 = 6;
    public static final int attrL = 8;
    public static final int attrL0 = 24;
    public static final int attrL1 = 7;
    public static final int attrM = 9;
    public static final int attrM0 = 25;
    public static final int attrM1 = 8;
    public static final int attrN = 10;
    public static final int attrN0 = 26;
    public static final int attrN1 = 9;
    public static final int attrO = 11;
    public static final int attrO0 = 27;
    public static final int attrP0 = 28;
    public static final int attrQ0 = 29;
    public static final int attrR0 = 30;
    public static final int attrS0 = 31;
    public static final int attrT0 = 32;
    public static final int attrU0 = 33;
    public static final int attrV0 = 34;
    /**
     * attrY and attrZ are 0 and 1, while attrZ0, attrLowerA0 and attrLowerB0 run 1 to 3, so attrZ
     * and attrZ0 hold the same number.
     */
    public static final int attrY = 0;
    public static final int attrZ = 1;
    public static final int attrZ0 = 1;
    public static final int attrLowerA0 = 2;
    public static final int attrLowerA1 = 2;
    public static final int attrLowerB0 = 3;
    /**
     * attrLowerC1 and attrLowerD1 hold 2 and 3, and attrLowerA1 repeats 2, so two names here share
     * one value.
     */
    public static final int attrLowerC1 = 2;
    public static final int attrLowerD1 = 3;
    /**
     * attrLowerG0 through attrLowerJ0 run 0 to 3, four values, the length of several arrays here
     * such as attrsLowerZ, attrsV and attrsW0.
     */
    public static final int attrLowerG0 = 0;
    public static final int attrLowerH0 = 1;
    public static final int attrLowerI0 = 2;
    public static final int attrLowerJ0 = 3;
    /**
     * attrLowerJ1 through attrLowerN1 step one letter per value from 1 to 5.
     */
    public static final int attrLowerJ1 = 1;
    public static final int attrLowerK1 = 2;
    public static final int attrLowerL1 = 3;
    public static final int attrLowerM1 = 4;
    public static final int attrLowerN0 = 0;
    public static final int attrLowerN1 = 5;
    public static final int attrLowerO0 = 1;
    public static final int attrLowerP0 = 2;
    public static final int attrLowerQ0 = 3;
    public static final int attrLowerR0 = 4;
    /**
     * attrLowerS through attrLowerX run 0 to 5, six values, matching the length of attrsLowerE,
     * attrsLowerH, attrsLowerR and attrsLowerC0, among others.
     */
    public static final int attrLowerS = 0;
    public static final int attrLowerS0 = 5;
    public static final int attrLowerT = 1;
    public static final int attrLowerT0 = 6;
    public static final int attrLowerT1 = 0;
    public static final int attrLowerU = 2;
    public static final int attrLowerU0 = 7;
    public static final int attrLowerU1 = 1;
    public static final int attrLowerV = 3;
    public static final int attrLowerV0 = 8;
    public static final int attrLowerV1 = 2;
    public static final int attrLowerW = 4;
    public static final int attrLowerW0 = 9;
    public static final int attrLowerW1 = 3;
    public static final int attrLowerX = 5;
    public static final int attrLowerX0 = 10;
    public static final int attrLowerX1 = 4;
    public static final int attrLowerY0 = 11;
    public static final int attrLowerY1 = 5;
    public static final int attrLowerZ0 = 12;
    public static final int attrLowerZ1 = 6;
    /**
     * 29 entries, all from the band near 2.13 billion.
     */
    public static final int[] attrsLowerA = {2130903110, 2130903111, 2130903112, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158, 2130903161, 2130903174, 2130903175, 2130903196, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903233, 2130903238, 2130903267, 2130903278, 2130903294, 2130903312, 2130903313, 2130903353, 2130903356, 2130903391, 2130903400};
    /**
     * attrsLowerB and attrsLowerC each hold one value, so index 0 is their only valid position.
     */
    public static final int[] attrsLowerB = {16842931};
    public static final int[] attrsLowerC = {16843071};
    /**
     * Has length 0: a loop over it does nothing, and reading any index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrsLowerD = new int[0];
    public static final int[] attrsLowerE = {2130903110, 2130903111, 2130903137, 2130903223, 2130903356, 2130903400};
    public static final int[] attrsLowerF = {2130903201, 2130903234};
    public static final int[] attrsLowerG = {16842994, 2130903124, 2130903125, 2130903256, 2130903257, 2130903275, 2130903338, 2130903339};
    public static final int[] attrsLowerH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrsLowerI = {16842960, 16843161};
    public static final int[] attrsLowerJ = {16843161, 16843849, 16843850, 16843851};
    public static final int[] attrsLowerK = {16843033, 2130903346, 2130903389, 2130903390};
    public static final int[] attrsLowerL = {16843074, 2130903386, 2130903387, 2130903388};
    /**
     * Seven entries, all from the band near 16.8 million.
     */
    public static final int[] attrsLowerM = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries: one lower-band value, then 21 upper-band ones; its last four match the last four
     * of attrsO1.
     */
    public static final int[] attrsLowerN = {16842804, 2130903105, 2130903106, 2130903107, 2130903108, 2130903109, 2130903179, 2130903180, 2130903181, 2130903182, 2130903184, 2130903185, 2130903186, 2130903187, 2130903197, 2130903207, 2130903209, 2130903218, 2130903242, 2130903251, 2130903369, 2130903380};
    /**
     * The longest array in the class; its two lower-band values come first because every array
     * ascends.
     */
    public static final int[] attrsLowerO = {16842839, 16842926, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903079, 2130903080, 2130903081, 2130903082, 2130903083, 2130903084, 2130903085, 2130903086, 2130903087, 2130903090, 2130903092, 2130903093, 2130903094, 2130903095, 2130903104, 2130903116, 2130903117, 2130903118, 2130903119, 2130903120, 2130903121, 2130903126, 2130903127, 2130903134, 2130903135, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903159, 2130903165, 2130903170, 2130903171, 2130903176, 2130903178, 2130903189, 2130903190, 2130903192, 2130903193, 2130903195, 2130903225, 2130903232, 2130903252, 2130903253, 2130903254, 2130903255, 2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903289, 2130903290, 2130903291, 2130903293, 2130903295, 2130903317, 2130903318, 2130903319, 2130903320, 2130903325, 2130903328, 2130903330, 2130903331, 2130903343, 2130903344, 2130903365, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378, 2130903379, 2130903401, 2130903402, 2130903403, 2130903404, 2130903411, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423};
    public static final int[] attrsLowerP = {16843534, 2130903330};
    public static final int[] attrsLowerQ = {2130903099};
    public static final int[] attrsLowerR = {16843247, 16843248, 16843249, 2130903173, 2130903359, 2130903360};
    public static final int[] attrsLowerY = {16843173, 16843551, 16844359, 2130903100, 2130903241};
    public static final int[] attrsLowerZ = {16843015, 2130903122, 2130903128, 2130903129};
    public static final int[] attrsA = {2130903240, 2130903350};
    public static final int[] attrsB = {16842931, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903250};
    public static final int[] attrsC = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903166, 2130903167, 2130903168, 2130903172, 2130903279, 2130903296};
    public static final int[] attrsP = {2130903102, 2130903103, 2130903115, 2130903140, 2130903183, 2130903221, 2130903342, 2130903382};
    public static final int[] attrsQ = {2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216};
    /**
     * Ten entries, five from each band.
     */
    public static final int[] attrsR = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903208, 2130903217, 2130903218, 2130903219, 2130903410};
    /**
     * Twelve entries, all from the lower band, the same length as attrsC.
     */
    public static final int[] attrsS = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrsT = {16843173, 16844052};
    public static final int[] attrsU = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903175, 2130903177, 2130903272, 2130903335};
    public static final int[] attrsV = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrsW = {16843436, 16843437};
    /**
     * Holds the same four values as attrsLowerF0, yet the two are separate array objects, so a
     * write to an element of one leaves the other unchanged.
     */
    public static final int[] attrsX = {16842930, 16843256, 2130903199, 2130903200};
    public static final int[] attrsLowerC0 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] attrsLowerD0 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903068, 2130903088, 2130903089, 2130903101, 2130903152, 2130903229, 2130903230, 2130903281, 2130903334, 2130903405};
    public static final int[] attrsLowerE0 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903311, 2130903351};
    public static final int[] attrsLowerF0 = {16842930, 16843256, 2130903199, 2130903200};
    public static final int[] attrsLowerK0 = {16843126, 16843465, 2130903284};
    public static final int[] attrsLowerL0 = {2130903348};
    /**
     * 35 entries: 16 lower-band values, then 19 upper-band ones.
     */
    public static final int[] attrsLowerM0 = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903096, 2130903098, 2130903163, 2130903164, 2130903198, 2130903220, 2130903227, 2130903228, 2130903237, 2130903239, 2130903243, 2130903282, 2130903292, 2130903329, 2130903333, 2130903340, 2130903358, 2130903391, 2130903413};
    /**
     * attrsW0 and attrsX0 hold the same four values in separate arrays.
     */
    public static final int[] attrsW0 = {16842994, 16843049, 16843050, 2130903097};
    public static final int[] attrsX0 = {16842994, 16843049, 16843050, 2130903097};
    public static final int[] attrsY0 = {16843239, 2130903235, 2130903283};
    public static final int[] attrsLowerB1 = {16843039, 16843040, 2130903270, 2130903271};
    /**
     * 23 entries, every one from the upper band.
     */
    public static final int[] attrsLowerE1 = {2130903130, 2130903169, 2130903191, 2130903194, 2130903297, 2130903298, 2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304, 2130903305, 2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903322, 2130903327, 2130903363, 2130903364, 2130903424};
    public static final int[] attrsLowerF1 = {2130903285, 2130903288};
    public static final int[] attrsLowerG1 = {16842948, 16842993, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903244, 2130903321, 2130903341, 2130903347};
    /**
     * 17 entries: four lower-band values, then 13 upper-band ones.
     */
    public static final int[] attrsLowerH1 = {16842970, 16843039, 16843296, 16843364, 2130903136, 2130903151, 2130903162, 2130903222, 2130903231, 2130903243, 2130903314, 2130903315, 2130903323, 2130903324, 2130903352, 2130903357, 2130903412};
    public static final int[] attrsLowerI1 = {16842994, 16843062, 2130903091, 2130903274, 2130903326, 2130903336};
    public static final int[] attrsLowerO1 = {16842930, 16843126, 16843131, 16843362, 2130903294};
    /**
     * Same six values as attrsLowerH, in a distinct array.
     */
    public static final int[] attrsLowerP1 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrsLowerQ1 = {16843161};
    public static final int[] attrsLowerR1 = {16843044, 16843045, 16843074, 2130903337, 2130903345, 2130903361, 2130903362, 2130903366, 2130903383, 2130903384, 2130903385, 2130903406, 2130903407, 2130903408};
    /**
     * Contains all six values of attrsLowerR plus four more, and attrsD1 on the next line repeats
     * it value for value.
     */
    public static final int[] attrsLowerS1 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130903173, 2130903359, 2130903360, 2130903367, 2130903368};
    public static final int[] attrsD1 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130903173, 2130903359, 2130903360, 2130903367, 2130903368};
    /**
     * 16 entries: twelve from the lower band and four from the upper.
     */
    public static final int[] attrsO1 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903209, 2130903218, 2130903369, 2130903380};
    /**
     * 30 entries; ten of them also appear in attrsLowerA.
     */
    public static final int[] attrsP1 = {16842927, 16843072, 2130903123, 2130903138, 2130903139, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158, 2130903267, 2130903268, 2130903269, 2130903273, 2130903276, 2130903277, 2130903294, 2130903353, 2130903354, 2130903355, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399};
    public static final int[] attrsQ1 = {16842752, 16842970, 2130903286, 2130903287, 2130903381};
    public static final int[] attrsR1 = {16842964, 2130903113, 2130903114};
    /**
     * Three lower-band values; the second also appears in attrsLowerG, attrsW0, attrsX0 and
     * attrsLowerI1.
     */
    public static final int[] attrsS1 = {16842960, 16842994, 16842995};
}
