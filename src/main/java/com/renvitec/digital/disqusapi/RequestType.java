package com.renvitec.digital.disqusapi;

/**
 * The kinds of request a {@link RequestTask} runs against Disqus, with the parameters each one is
 * executed with, in order:
 * <ul>
 *     <li>Authorization: authorization code from the login page</li>
 *     <li>ThreadDetails, ThreadListPosts: thread identifier</li>
 *     <li>ThreadListMore: thread identifier, cursor of the next page</li>
 *     <li>ThreadPostAsGuest / ThreadAnswerAsGuest: name, email, message, thread id / parent comment id</li>
 *     <li>ThreadPostAsUser / ThreadAnswerAsUser: access token, message, thread id / parent comment id</li>
 *     <li>UserDetails: user id</li>
 * </ul>
 */
public enum RequestType
{
    Authorization,
    ThreadDetails,
    ThreadListPosts,
    ThreadListMore,
    ThreadPostAsGuest,
    ThreadPostAsUser,
    ThreadAnswerAsGuest,
    ThreadAnswerAsUser,
    UserDetails
}
