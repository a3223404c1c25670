# Stand-in for the app's web service, http://<host>/WebService/<Name> on service.example,
# www.service-host.example and www.rewards-service.example (stubs/hosts maps them to 127.0.0.1).
# Contract: ../shared/API.md. Users, devices, points, codes, exchanges and feedback live in
# memory for the run; adverts, sentences, products and the latest version come from data.json;
# images from images/ at /images/<file>.
# Where this differs from API.md: the code check is the service's. SendMessageCode and
# SendEditPasswordCode answer "0" once the code is sent (their "1" and "2" stay) and keep it per
# phone; Regist and EditPassword2 take the code the user typed as `code` and answer "3" when it is
# missing or not the one sent (a right one is used up). No SMS goes out: GET /outbox?phone=<phone>
# answers {"result": <the last code sent to that phone>}, standing for the message reaching the
# phone (only the stand-in has it). The same handler serves https on port 443 with tls.crt and
# tls.key (self-signed for the three names, trusted by the tests through ../truststore.jks); Login,
# Regist, EditPassword2 and AddExchangeHistory, which carry a password or card number, only there.
# Run: python3 stubs/money8/server.py [port [tls port]]   (binds 127.0.0.1, ports 80 and 443 by default)
import json
import os
import random
import re
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)

lock = threading.Lock()
users = {}        # ID -> user (the User object's keys plus Password and City)
devices = {}      # deviceID -> user ID
codes = {}        # phone -> last code sent, until it is used
exchanges = []
feedbacks = []
point_history = []
next_id = [1]


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def text(v):
    return '' if v is None else str(v)


def number(v):
    try:
        return float(v)
    except (TypeError, ValueError):
        return None


def new_user():
    u = {'ID': next_id[0], 'Name': '', 'PhoneNumber': '', 'Sex': 0, 'Age': '',
         'TotalPoint': 0.0, 'BalancePoint': 0.0, 'EnablePoint': 0.0, 'Password': '', 'City': ''}
    users[u['ID']] = u
    next_id[0] += 1
    return u


def public(u):
    return {k: u[k] for k in ('ID', 'Name', 'PhoneNumber', 'Sex', 'Age',
                              'TotalPoint', 'BalancePoint', 'EnablePoint')}


def by_phone(phone):
    phone = text(phone)
    for u in users.values():
        if phone and u['PhoneNumber'] == phone:
            return u
    return None


def by_device(device_id, create=False):
    device_id = text(device_id)
    if not device_id:
        return None
    if device_id not in devices or devices[device_id] not in users:
        if not create:
            return None
        devices[device_id] = new_user()['ID']
    return users[devices[device_id]]


def add_points(u, point):
    for k in ('TotalPoint', 'BalancePoint', 'EnablePoint'):
        u[k] = round(u[k] + point, 2)


def new_code(phone):
    codes[phone] = '%04d' % random.randrange(10000)
    return '0'


def eleven_digits(phone):
    return re.fullmatch(r'[0-9]{11}', phone) is not None


def get_user_by_device_id(p, addr):
    u = by_device(p.get('deviceID'), create=True)
    return {'result': public(u) if u else ''}


def get_user_by_phone_number(p, addr):
    u = by_phone(p.get('phoneNumber'))
    return {'result': public(u) if u else ''}


def delete_user(p, addr):
    u = by_phone(p.get('phoneNumber'))
    if not u:
        return {'result': '1'}
    del users[u['ID']]
    for d in [d for d, i in devices.items() if i == u['ID']]:
        del devices[d]
    return {'result': '0'}


def set_user(p, addr):
    u = by_phone(p.get('phoneNumber'))
    if not u:
        return {'result': '1'}
    u['Age'] = text(p.get('age'))
    u['Sex'] = int(number(p.get('sex')) or 0)
    return {'result': '0'}


def send_message_code(p, addr):
    phone = text(p.get('phone'))
    if not eleven_digits(phone):
        return {'result': '1'}
    if by_phone(phone):
        return {'result': '2'}
    return {'result': new_code(phone)}


def send_edit_password_code(p, addr):
    phone = text(p.get('phone'))
    if not eleven_digits(phone):
        return {'result': '1'}
    if not by_phone(phone):
        return {'result': '2'}
    return {'result': new_code(phone)}


def code_used(phone, p):
    if text(p.get('code')) != codes.get(phone):
        return False
    del codes[phone]
    return True


def edit_password2(p, addr):
    u = by_phone(p.get('phoneNumber'))
    if not u:
        return {'result': '2'}
    if not text(p.get('newPassword')):
        return {'result': '1'}
    if not code_used(u['PhoneNumber'], p):
        return {'result': '3'}
    u['Password'] = text(p.get('newPassword'))
    return {'result': '0'}


def add_exchange_history(p, addr):
    u = by_phone(p.get('phoneNumber'))
    if not u:
        return {'result': '1'}
    if u['Password'] != text(p.get('password')):
        return {'result': '2'}
    price = number(p.get('price')) or 0.0
    if price > u['EnablePoint']:
        return {'result': '3'}
    u['BalancePoint'] = round(u['BalancePoint'] - price, 2)
    u['EnablePoint'] = round(u['EnablePoint'] - price, 2)
    exchanges.append({'UserID': u['ID'], 'Price': price, 'Type': text(p.get('type')),
                      'Bank': text(p.get('bank')), 'CardNumber': text(p.get('cardNumber')),
                      'Name': text(p.get('name')), 'ProductID': text(p.get('productID')),
                      'DeviceID': text(p.get('deviceID')), 'InsDate': now()})
    return {'result': '0'}


def add_feedback(p, addr):
    if not text(p.get('contents')):
        return {'result': '1'}
    feedbacks.append({'PhoneNumber': text(p.get('phoneNumber')),
                      'Contents': text(p.get('contents')), 'InsDate': now()})
    return {'result': '0'}


def get_sentences_by_type(p, addr):
    return {'result': [s for s in DATA['sentences'] if text(s['Type']) == text(p.get('type'))]}


def get_products_by_category_id(p, addr):
    return {'result': [x for x in DATA['products']
                       if text(x['CategoryID']) == text(p.get('categoryID'))]}


def login(p, addr):
    u = by_phone(p.get('phoneNumber'))
    if not u or u['Password'] != text(p.get('password')):
        return {'result': ''}
    if text(p.get('deviceID')):
        devices[text(p.get('deviceID'))] = u['ID']
    return {'result': public(u)}


def regist(p, addr):
    phone, password = text(p.get('phoneNumber')), text(p.get('password'))
    if not phone or not password:
        return {'result': '1'}
    if by_phone(phone):
        return {'result': '2'}
    if not code_used(phone, p):
        return {'result': '3'}
    u = by_device(p.get('deviceID'), create=True)
    if not u or u['PhoneNumber']:
        u = new_user()
        if text(p.get('deviceID')):
            devices[text(p.get('deviceID'))] = u['ID']
    u['PhoneNumber'], u['Password'] = phone, password
    return {'result': '0'}


def get_adverts(p, addr):
    by_device(p.get('deviceID'), create=True)
    today = time.strftime('%Y-%m-%d')
    return {'result': [{'ID': a['ID'], 'Image': a['Image'],
                        'StartTime': today + ' ' + a['Start'], 'EndTime': today + ' ' + a['End'],
                        'Type': a['Type'], 'UnitePrice': a['UnitePrice'], 'LinkUrl': a['LinkUrl'],
                        'Title': a['Title'], 'ShareImage': a['ShareImage'],
                        'ShareMsg': a['ShareMsg'], 'NextPage': '0'} for a in DATA['adverts']]}


def set_point(p, addr):
    u = by_device(p.get('deviceID'))
    ad = [a for a in DATA['adverts'] if text(a['ID']) == text(p.get('advertID'))]
    if not u or not ad:
        return {'result': '1'}
    add_points(u, ad[0]['UnitePrice'])
    point_history.append({'UserID': u['ID'], 'AdvertID': ad[0]['ID'], 'Point': ad[0]['UnitePrice'],
                          'Type': text(p.get('type')), 'InsDate': now()})
    return {'result': '0'}


def add_point_history(p, addr):
    u = by_device(p.get('deviceID'))
    if not u:
        return {'result': '1'}
    point = number(p.get('point')) or 0.0
    add_points(u, point)
    point_history.append({'UserID': u['ID'], 'Point': point, 'Type': text(p.get('type')),
                          'InsDate': now()})
    return {'result': '0'}


def set_user_city(p, addr):
    u = by_device(p.get('deviceID'))
    if not u:
        return {'result': '1'}
    u['City'] = addr
    return {'result': '0'}


def get_version(p, addr):
    # The app reads only `result`, so it holds both: "<version name>,<download address>".
    return {'result': DATA['version']['name'] + ',' + DATA['version']['url']}


SERVICES = {
    'GetUserByDeviceID': get_user_by_device_id,
    'GetUserByPhoneNumber': get_user_by_phone_number,
    'DeleteUser': delete_user,
    'SetUser': set_user,
    'SendMessageCode': send_message_code,
    'SendEditPasswordCode': send_edit_password_code,
    'EditPassword2': edit_password2,
    'AddExchangeHistory': add_exchange_history,
    'AddFeedback': add_feedback,
    'GetSentencesByType': get_sentences_by_type,
    'GetProductsByCategoryID': get_products_by_category_id,
    'Login': login,
    'Regist': regist,
    'GetAdverts': get_adverts,
    'SetPoint': set_point,
    'AddPointHistory': add_point_history,
    'SetUserCity': set_user_city,
    'GetVersion': get_version,
}
TLS_ONLY = ('Login', 'Regist', 'EditPassword2', 'AddExchangeHistory')


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, body):
        url = urlsplit(self.path)
        parts = url.path.strip('/').split('/')
        if len(parts) == 2 and parts[0] == 'images':
            path = os.path.join(HERE, 'images', os.path.basename(parts[1]))
            if os.path.isfile(path):
                with open(path, 'rb') as f:
                    return self.send(200, f.read(), 'image/png')
        if url.path == '/outbox':
            code = codes.get(dict(parse_qsl(url.query)).get('phone'), '')
            return self.send(200, json.dumps({'result': code}).encode('utf-8'), 'application/json')
        if len(parts) != 2 or parts[0] != 'WebService' or parts[1] not in SERVICES or (
                parts[1] in TLS_ONLY and not isinstance(self.connection, ssl.SSLSocket)):
            return self.send(404, b'', 'text/plain')
        params = dict(parse_qsl(url.query))
        try:
            if body:
                params.update(json.loads(body.decode('utf-8')))
        except (ValueError, TypeError, AttributeError):
            return self.send(400, b'', 'text/plain')
        with lock:
            result = SERVICES[parts[1]](params, self.client_address[0])
        self.send(200, json.dumps(result).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        self.answer(b'')

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length') or 0)))


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    tls = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, 'tls.crt'), os.path.join(HERE, 'tls.key'))
    tls.socket = context.wrap_socket(tls.socket, server_side=True)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
