/*
 * Carries a command-33 response whose body is one of two inner types chosen by the subtype byte at
 * data[5]. Subtype 0x01 builds a SimpleResponse with a mode and four 16-bit values, and 0x02
 * builds a ComplexResponse with a kind and one 16-bit value. Each body parses its fields in its
 * constructor and, in serialize, writes them back after the command and its subtype byte. encode
 * only forwards to the stored body, and isSimple and isComplex tell callers which type getBody
 * will return.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import protocol.Message;

public class ResponseHolder extends Message {

    /**
     * These are the subtype bytes matched against data[5] in decode; being final with constant
     * values lets them serve as case labels.
     */
    private final byte typeOneCode = 0x01;
    private final byte typeTwoCode = 0x02;

    /**
     * Only decode assigns this, so it is null until a known subtype has been decoded.
     */
    private ResponseBody body = null;

    @Override
    public ByteArrayOutputStream encode(){
        // With no body, the NullPointerException from this call is caught and encode returns null.
        try{
            return body.serialize();
        }
        catch(NullPointerException ex){
            return null;
        }
    }

    @Override
    public void decode(byte[] data) {
        switch(data[5]){
            case typeOneCode: {
                body = new SimpleResponse(data);
                break;
            }
            case typeTwoCode: {
                body = new ComplexResponse(data);
                break;
            }
            // An unknown subtype returns without touching body, so a previously decoded body stays
            // in place.
            default: return;
        }
    }

    public ResponseHolder(){
        command = 33;
    }

    public ResponseBody getBody() {
        return body;
    }

    /**
     * Each body is an inner class, so serialize writes the enclosing holder's command, 33.
     */
    public abstract class ResponseBody {

        /**
         * The array is accepted but not read here; each subclass parses its own fields after
         * calling this.
         */
        public ResponseBody(byte[] data){

        }

        abstract ByteArrayOutputStream serialize();
    }

    public class SimpleResponse extends ResponseBody {

        /**
         * The mode byte sits at 6, followed by four two-byte values starting at 7, 9, 11 and 13,
         * each using its offset and the byte after it.
         */
        private final int modeOffset = 6;
        private final int firstOffset = modeOffset + 1;
        private final int secondOffset = firstOffset + 2;
        private final int thirdOffset = secondOffset + 2;
        private final int fourthOffset = thirdOffset + 2;
        private final int firstLowOffset = firstOffset + 1;
        private final int secondLowOffset = secondOffset + 1;
        private final int thirdLowOffset = thirdOffset + 1;
        private final int fourthLowOffset = fourthOffset + 1;

        private final byte modeNone = 0x00;
        private final byte modeOne = 0x01;
        private final byte modeTwo = 0x02;
        private final byte modeThree = 0x03;
        private final byte modeFour = 0x04;
        private final byte modeFive = 0x05;

        private int mode;

        private int firstValue;
        private int secondValue;
        private int thirdValue;
        private int fourthValue;

        public int getFirstValue() {
            return firstValue;
        }

        public int getSecondValue() {
            return secondValue;
        }

        public int getThirdValue() {
            return thirdValue;
        }

        public int getFourthValue() {
            return fourthValue;
        }

        public int getMode() {
            return mode;
        }

        /**
         * The mode constants 0 to 5 equal the wire bytes 0x00 to 0x05, so decoding and serializing
         * pair each byte with the constant of the same number.
         */
        public static final int COMFORTABLE = 0;
        public static final int CONSTANT = 1;
        public static final int EXTENDED = 2;
        public static final int ACCURATE = 3;
        public static final int DIGITAL = 4;
        public static final int DOMINANT = 5;

        public SimpleResponse(byte[] data){
            super(data);
            switch(data[modeOffset]){
                case modeNone: {
                    mode = COMFORTABLE;
                    break;
                }
                case modeOne: {
                    mode = CONSTANT;
                    break;
                }
                case modeTwo: {
                    mode = EXTENDED;
                    break;
                }
                case modeThree: {
                    mode = ACCURATE;
                    break;
                }
                case modeFour: {
                    mode = DIGITAL;
                    break;
                }
                case modeFive: {
                    mode = DOMINANT;
                    break;
                }
                // Bytes above 0x05 decode as COMFORTABLE, so re-serializing writes 0x00 rather
                // than the received byte.
                default: mode = COMFORTABLE;
            }
            // These reads reach data[14], so a shorter array throws ArrayIndexOutOfBoundsException
            // from this constructor.
            firstValue = combineBytes(data[firstOffset], data[firstOffset+1]);
            secondValue = combineBytes(data[secondOffset], data[secondOffset+1]);
            thirdValue =  combineBytes(data[thirdOffset], data[thirdOffset+1]);
            fourthValue = combineBytes(data[fourthOffset], data[fourthOffset+1]);

        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(encodeCommand(command));
            stream.write(0x01); //simple
            switch(mode){
                case COMFORTABLE: {
                    stream.write(0x00);
                    break;
                }
                case CONSTANT: {
                    stream.write(0x01);
                    break;
                }
                case EXTENDED: {
                    stream.write(0x02);
                    break;
                }
                case ACCURATE: {
                    stream.write(0x03);
                    break;
                }
                case DIGITAL: {
                    stream.write(0x04);
                    break;
                }
                case DOMINANT:{
                    stream.write(0x05);
                    break;
                }
                default: stream.write(mode);
            }
            // Each value goes out as two bytes, high byte first, keeping only its lower 16 bits:
            // 300 writes 0x01, 0x2C.
            stream.write(((firstValue & 0xFF00) >> 8));
            stream.write((firstValue & 0x00FF));
            stream.write(((secondValue & 0xFF00) >> 8));
            stream.write((secondValue & 0x00FF));
            stream.write(((thirdValue & 0xFF00) >> 8));
            stream.write((thirdValue & 0x00FF));
            stream.write(((fourthValue & 0xFF00) >> 8));
            stream.write((fourthValue & 0x00FF));

            return stream;
        }
    }

    /**
     * On the wire this is the command, the subtype 0x02, the kind byte and then the value as two
     * bytes.
     */
    public class ComplexResponse extends ResponseBody {

        /**
         * The kind byte sits at 6, and the value, read only for JUST, sits at 7 and 8.
         */
        private final int kindOffset = 6;
        private final int valueOffset = kindOffset + 1;
        private final int dataOffset = valueOffset + 1;

        private final byte kindNone = 0x00;
        private final byte kindOne = 0x01;
        private final byte kindTwo = 0x02;
        private final byte kindThree = 0x03;
        private final byte kindFour = 0x04;

        private int kind;
        private int value;

        public int getKind() {
            return kind;
        }

        public int getValue() {
            return value;
        }

        /**
         * The kind constants 0 to 4 match the wire bytes 0x00 to 0x04 that the constructor reads
         * and serialize writes.
         */
        public static final int INACTIVE = 0;
        public static final int ENABLE = 1;
        public static final int DISABLE = 2;
        public static final int AUTO = 3;
        public static final int JUST = 4;

        public ComplexResponse(byte[] data){
            super(data);
            switch(data[kindOffset]){
                case kindNone:{
                    kind = INACTIVE;
                    break;
                }
                case kindOne:{
                    kind = ENABLE;
                    break;
                }
                case kindTwo:{
                    kind = DISABLE;
                    break;
                }
                case kindThree:{
                    kind = AUTO;
                    break;
                }
                case kindFour:{
                    kind = JUST;
                    // Only JUST reads a value; for other kinds value keeps the int default of 0.
                    value = combineBytes(data[valueOffset], data[valueOffset+1]);
                    break;
                }
                // Unknown kind bytes become INACTIVE.
                default: kind = INACTIVE;
            }
        }

        @Override
        ByteArrayOutputStream serialize() {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(encodeCommand(command));
            stream.write(0x02); //complex
            switch(kind){
                case INACTIVE:{
                    stream.write(0x00);
                    break;
                }
                case ENABLE :{
                    stream.write(0x01);
                    break;
                }
                case DISABLE:{
                    stream.write(0x02);
                    break;
                }
                case AUTO:{
                    stream.write(0x03);
                    break;
                }
                case JUST:{
                    stream.write(0x04);
                    break;
                }
                default: stream.write(kind);
            }
            // The two value bytes are written for every kind, so a non-JUST body still ends with
            // 0x00, 0x00.
            stream.write(((value & 0xFF00) >> 8));
            stream.write((value & 0x00FF));
            return stream;
        }
    }

    /**
     * instanceof yields false for a null body, so this and isComplex both return false before any
     * known subtype is decoded.
     */
    public boolean isSimple(){
        try{
            if(this.body instanceof SimpleResponse) return true;
            return false;
        }
        catch(NullPointerException e){
            return false;
        }
    }

    public boolean isComplex(){
        try{
            if(this.body instanceof ComplexResponse) return true;
            return false;
        }
        catch(NullPointerException e){
            return false;
        }
    }

}
