package cc.ralnero.smarthome.bean;

/**
 * A question and its answer, fixed at construction.
 */
public class QAItem {
    private final String question;
    private final String answer;

    public QAItem(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
