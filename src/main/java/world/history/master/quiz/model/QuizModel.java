/*
 * Plain holder with one getter and one setter per field and no checks, so any field stays null
 * until it is set. The answer is kept as text, not as an option index.
 */
package world.history.master.quiz.model;

/**
 * One stored question: its row id, the question, the four options and the answer, all as text.
 */
public class QuizModel {

    /**
     * Tests build an instance by setting the question, the four options and an answer whose text
     * equals one option, leaving id unset.
     */
    private String id, question, optA, optB, optC, optD, ans;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptA() {
        return optA;
    }

    public void setOptA(String optA) {
        this.optA = optA;
    }

    public String getOptB() {
        return optB;
    }

    public void setOptB(String optB) {
        this.optB = optB;
    }

    public String getOptC() {
        return optC;
    }

    public void setOptC(String optC) {
        this.optC = optC;
    }

    public String getOptD() {
        return optD;
    }

    public void setOptD(String optD) {
        this.optD = optD;
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }
}
