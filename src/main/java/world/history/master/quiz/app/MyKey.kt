/*
 * Builds the quiz list and ads request URLs from one shared base.
 */
package world.history.master.quiz.app

val BASE = "https://quiz-server.example/"
var QUIZ = BASE+"apis/quiz/list/WorldHistoryQuiz.txt"
    /**
     * Private setter lets only this file reassign it, though anyone can read it.
     */
    private set
var ADS = BASE+"apis/quiz/my-ads.php?req=WorldHistoryQuiz"
    private set
