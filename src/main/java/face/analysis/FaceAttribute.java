/*
 * Holds an age and a gender for one face; instances come from create, which fills both fields
 * through init.
 */
package face.analysis;

public class FaceAttribute {

    public enum Gender {
        /**
         * These values are not used when FaceAnalyzer maps engine gender codes.
         */
        UNKNOWN(0), MALE(1), FEMALE(2);

        final int value;

        Gender(int v) {
            value = v;
        }
    }

    private int age;
    private Gender gender;

    FaceAttribute() {

    }

    public static FaceAttribute create(int age, Gender gender) {
        FaceAttribute attribute = new FaceAttribute();
        attribute.init(age, gender);
        return attribute;
    }

    private void init(int age, Gender gender) {
        this.age = age;
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }
}
